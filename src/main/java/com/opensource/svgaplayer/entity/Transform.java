/*
 * Protocol-buffer message with six optional float fields, named as matrix entries a to d and
 * translations x and y, under field numbers 1 to 6 in that order. The nested adapter sizes,
 * encodes and decodes them by tag and keeps unknown fields for round trips. Builder collects
 * values and build creates the immutable message, while newBuilder goes the other way, from a
 * message back to an editable builder. CREATOR parcels instances through the same adapter.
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

import okio.ByteString;

public final class Transform extends AndroidMessage<Transform, Transform.Builder> {
    public static final ProtoAdapter<Transform> ADAPTER = new TransformAdapter();
    public static final Parcelable.Creator<Transform> CREATOR = AndroidMessage.newCreator(ADAPTER);
    /**
     * A field missing from the encoded data stays null in the message; these 0.0 constants are not
     * applied by the adapter or the builder.
     */
    public static final Float DEFAULT_MATRIX_A = Float.valueOf(0.0f);
    public static final Float DEFAULT_MATRIX_B = Float.valueOf(0.0f);
    public static final Float DEFAULT_MATRIX_C = Float.valueOf(0.0f);
    public static final Float DEFAULT_MATRIX_D = Float.valueOf(0.0f);
    public static final Float DEFAULT_TRANSLATE_X = Float.valueOf(0.0f);
    public static final Float DEFAULT_TRANSLATE_Y = Float.valueOf(0.0f);
    /**
     * A null field was absent in the source, is left out when encoding and shows nowhere in
     * toString.
     */
    public final Float matrixA;

    public final Float matrixB;

    public final Float matrixC;

    public final Float matrixD;

    public final Float translateX;

    public final Float translateY;

    private static final class TransformAdapter extends ProtoAdapter<Transform> {
        public TransformAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Transform.class);
        }

        @Override
        public int encodedSize(Transform transform) {
            // Each non-null Float costs 5 bytes, a one-byte key plus a fixed 4-byte value, and a
            // null costs 0. With all six set the size is 30 plus the unknown-field bytes.
            return (((((ProtoAdapter.FLOAT.encodedSizeWithTag(1, transform.matrixA) + ProtoAdapter.FLOAT.encodedSizeWithTag(2, transform.matrixB)) + ProtoAdapter.FLOAT.encodedSizeWithTag(3, transform.matrixC)) + ProtoAdapter.FLOAT.encodedSizeWithTag(4, transform.matrixD)) + ProtoAdapter.FLOAT.encodedSizeWithTag(5, transform.translateX)) + ProtoAdapter.FLOAT.encodedSizeWithTag(6, transform.translateY)) + transform.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Transform transform) throws IOException {
            // Fields are written in tag order 1 to 6, with null ones skipped, and then the unknown
            // fields as raw bytes; encodedSize must stay in step with this.
            ProtoAdapter.FLOAT.encodeWithTag(writer, 1, transform.matrixA);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 2, transform.matrixB);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 3, transform.matrixC);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 4, transform.matrixD);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 5, transform.translateX);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 6, transform.translateY);
            writer.writeBytes(transform.unknownFields());
        }

        @Override
        public Transform decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // -1 marks the end of this message. A tag seen twice overwrites the earlier value,
                // so the last one wins.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.setMatrixA(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 2:
                        builder.setMatrixB(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 3:
                        builder.setMatrixC(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 4:
                        builder.setMatrixD(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 5:
                        builder.setTranslateX(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 6:
                        builder.setTranslateY(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    default:
                        // Unknown tags are read with their own wire encoding and kept, so
                        // re-encoding this message writes them back unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Transform, Builder> {
        public Float matrixA;

        public Float matrixB;

        public Float matrixC;

        public Float matrixD;

        public Float translateX;

        public Float translateY;

        /**
         * Setters accept null, which clears the field, and return the builder for chaining.
         */
        public Builder setMatrixA(Float f) {
            this.matrixA = f;
            return this;
        }

        public Builder setMatrixB(Float f) {
            this.matrixB = f;
            return this;
        }

        public Builder setMatrixC(Float f) {
            this.matrixC = f;
            return this;
        }

        public Builder setMatrixD(Float f) {
            this.matrixD = f;
            return this;
        }

        public Builder setTranslateX(Float f) {
            this.translateX = f;
            return this;
        }

        public Builder setTranslateY(Float f) {
            this.translateY = f;
            return this;
        }

        @Override
        public Transform build() {
            // The builder's values are passed straight through, so fields never set stay null.
            return new Transform(this.matrixA, this.matrixB, this.matrixC, this.matrixD, this.translateX, this.translateY, super.buildUnknownFields());
        }
    }

    @Override
    public Builder newBuilder() {
        // Copies every field plus the unknown fields, so calling build on the result gives a
        // message equal to this one.
        Builder builder = new Builder();
        builder.matrixA = this.matrixA;
        builder.matrixB = this.matrixB;
        builder.matrixC = this.matrixC;
        builder.matrixD = this.matrixD;
        builder.translateX = this.translateX;
        builder.translateY = this.translateY;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Transform)) {
            return false;
        }
        Transform transform = (Transform) obj;
        // All six fields and the unknown fields must match, and Internal.equals treats two nulls
        // as equal.
        if (!(unknownFields().equals(transform.unknownFields()) && Internal.equals(this.matrixA, transform.matrixA) && Internal.equals(this.matrixB, transform.matrixB) && Internal.equals(this.matrixC, transform.matrixC) && Internal.equals(this.matrixD, transform.matrixD) && Internal.equals(this.translateX, transform.translateX) && Internal.equals(this.translateY, transform.translateY))) {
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
        // Folds the unknown-field hash and each field in order with multiplier 37, using 0 for a
        // null field. The effect is u*37^6 + a*37^5 + b*37^4 + c*37^3 + d*37^2 + tx*37 + ty, with
        // int overflow wrapping. As in SpriteEntity, the result is cached, and 0 means not yet
        // computed.
        int hashCode = (((((((((((unknownFields().hashCode() * 37) + (this.matrixA != null ? this.matrixA.hashCode() : 0)) * 37) + (this.matrixB != null ? this.matrixB.hashCode() : 0)) * 37) + (this.matrixC != null ? this.matrixC.hashCode() : 0)) * 37) + (this.matrixD != null ? this.matrixD.hashCode() : 0)) * 37) + (this.translateX != null ? this.translateX.hashCode() : 0)) * 37) + (this.translateY != null ? this.translateY.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only non-null fields appear, using the short labels a, b, c, d, tx and ty. With matrixA
        // 1.0 and translateX 2.0 the result is Transform{a=1.0, tx=2.0}, and with none set it is
        // Transform{}.
        if (this.matrixA != null) {
            stringBuilder.append(", a=");
            stringBuilder.append(this.matrixA);
        }
        if (this.matrixB != null) {
            stringBuilder.append(", b=");
            stringBuilder.append(this.matrixB);
        }
        if (this.matrixC != null) {
            stringBuilder.append(", c=");
            stringBuilder.append(this.matrixC);
        }
        if (this.matrixD != null) {
            stringBuilder.append(", d=");
            stringBuilder.append(this.matrixD);
        }
        if (this.translateX != null) {
            stringBuilder.append(", tx=");
            stringBuilder.append(this.translateX);
        }
        if (this.translateY != null) {
            stringBuilder.append(", ty=");
            stringBuilder.append(this.translateY);
        }
        return stringBuilder.replace(0, 2, "Transform{").append('}').toString();
    }

    /**
     * Stores the values as given, with no copy or check, and hands the unknown-field bytes to the
     * base message.
     */
    public Transform(Float matrixA, Float matrixB, Float matrixC, Float matrixD, Float translateX, Float translateY, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.matrixC = matrixC;
        this.matrixD = matrixD;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
