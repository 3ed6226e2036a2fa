/*
 * Protocol-buffer message for one sprite, holding an image key plus a list of frames, built on the
 * Wire library's AndroidMessage. The nested adapter writes and reads field 1 (imageKey, a string)
 * and field 2 (frames, repeated FrameEntity). It also keeps unrecognised fields, so they survive a
 * decode and re-encode round trip. Instances are immutable and are made through Builder or decode,
 * and CREATOR lets them travel as Android Parcelables through the same adapter.
 */
package com.opensource.svgaplayer.entity;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class SpriteEntity extends AndroidMessage<SpriteEntity, SpriteEntity.Builder> {
    public static final ProtoAdapter<SpriteEntity> ADAPTER = new SpriteEntityAdapter();
    public static final Parcelable.Creator<SpriteEntity> CREATOR = AndroidMessage.newCreator(ADAPTER);
    public final String imageKey;

    public final List<FrameEntity> frames;

    private static final class SpriteEntityAdapter extends ProtoAdapter<SpriteEntity> {
        public SpriteEntityAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, SpriteEntity.class);
        }

        @Override
        public int encodedSize(SpriteEntity spriteEntity) {
            // The size is the tagged string plus every tagged frame plus the raw unknown-field
            // bytes; it must match exactly what encode writes.
            return (ProtoAdapter.STRING.encodedSizeWithTag(1, spriteEntity.imageKey) + FrameEntity.ADAPTER.asRepeated().encodedSizeWithTag(2, spriteEntity.frames)) + spriteEntity.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SpriteEntity spriteEntity) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, spriteEntity.imageKey);
            // Each frame is written as its own tag-2 entry, and the unknown fields go last as raw
            // bytes.
            FrameEntity.ADAPTER.asRepeated().encodeWithTag(writer, 2, spriteEntity.frames);
            writer.writeBytes(spriteEntity.unknownFields());
        }

        @Override
        public SpriteEntity decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // nextTag returns -1 at the end of this message. Each tag-2 entry appends one
                // frame, a repeated tag 1 overwrites the key so the last one wins, and any other
                // tag is kept as an unknown field.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                } else if (tag != 1) {
                    if (tag != 2) {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    } else {
                        builder.frames.add(FrameEntity.ADAPTER.decode(reader));
                    }
                } else {
                    builder.setImageKey(ProtoAdapter.STRING.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<SpriteEntity, Builder> {
        public String imageKey;

        /**
         * Starts empty and mutable so decode can append frames one at a time.
         */
        public List<FrameEntity> frames = Internal.newMutableList();

        public Builder setImageKey(String str) {
            this.imageKey = str;
            return this;
        }

        @Override
        public SpriteEntity build() {
            return new SpriteEntity(this.imageKey, this.frames, super.buildUnknownFields());
        }
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.imageKey = this.imageKey;
        builder.frames.addAll(this.frames);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SpriteEntity)) {
            return false;
        }
        SpriteEntity spriteEntity = (SpriteEntity) obj;
        // Unknown fields are compared too, so two sprites with equal key and frames but different
        // extra fields are not equal.
        if (!(unknownFields().equals(spriteEntity.unknownFields()) && Internal.equals(this.imageKey, spriteEntity.imageKey) && this.frames.equals(spriteEntity.frames))) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // The result is cached in the inherited hashCode field, where 0 means not yet computed, so
        // a hash that really is 0 is recomputed on each call.
        int hashCode = (((unknownFields().hashCode() * 37) + (this.imageKey != null ? this.imageKey.hashCode() : 0)) * 37) + this.frames.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.imageKey != null) {
            stringBuilder.append(", imageKey=");
            stringBuilder.append(this.imageKey);
        }
        if (!this.frames.isEmpty()) {
            stringBuilder.append(", frames=");
            stringBuilder.append(this.frames);
        }
        // Each present field adds a ", name=value" piece, and replace swaps the leading ", " for
        // the class name. This gives, for example, SpriteEntity{imageKey=a}, or SpriteEntity{}
        // when nothing is set.
        return stringBuilder.replace(0, 2, "SpriteEntity{").append('}').toString();
    }

    public SpriteEntity(String str, List<FrameEntity> list, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.imageKey = str;
        // An immutable copy is kept, so later changes to a builder's list do not reach the built
        // message.
        this.frames = Internal.immutableCopyOf("frames", list);
    }
}
