/*
 * Holds one frame as raw protobuf field bytes, which the adapter decodes tag by tag and writes
 * back unchanged.
 */
package com.opensource.svgaplayer.entity;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * Stand-in for SVGAPlayer's frame message (SVGAPlayer is not served here): one frame of a sprite.
 * No field of it is read here, so every field is kept as an unknown field, which makes a decode
 * then encode round trip give the same bytes.
 */
public final class FrameEntity extends AndroidMessage<FrameEntity, FrameEntity.Builder> {
    public static final ProtoAdapter<FrameEntity> ADAPTER = new FrameEntityAdapter();
    public static final Parcelable.Creator<FrameEntity> CREATOR = AndroidMessage.newCreator(ADAPTER);

    public FrameEntity(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<FrameEntity, Builder> {
        @Override
        public FrameEntity build() {
            return new FrameEntity(buildUnknownFields());
        }
    }

    private static final class FrameEntityAdapter extends ProtoAdapter<FrameEntity> {
        FrameEntityAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, FrameEntity.class);
        }

        @Override
        public int encodedSize(FrameEntity value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, FrameEntity value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public FrameEntity decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                FieldEncoding encoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
            }
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Wire's generated redact clears unknown fields, but here every field is unknown, so this
         * copy keeps all the frame's data.
         */
        @Override
        public FrameEntity redact(FrameEntity value) {
            return value.newBuilder().build();
        }
    }
}
