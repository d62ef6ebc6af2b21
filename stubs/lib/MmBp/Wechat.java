/*
 * Replacement for MmBp.Wechat, the protobuf messages of the WeChat-style band protocol
 * (firmware version 2001), which no served library provides. It holds only what the app calls:
 * SendDataRequest.parseFrom(byte[]) and getData(), the bytes of field 2. Reading the wire format
 * is handed to protobuf-java's CodedInputStream; every other field is skipped.
 */
package MmBp;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;

public final class Wechat {

    private Wechat() {
    }

    /**
     * A band's request that carries data for the app: field 1 base request, field 2 data, field 3
     * type.
     */
    public static final class SendDataRequest {

        private static final int DATA_FIELD_NUMBER = 2;

        private ByteString data = ByteString.EMPTY;

        private SendDataRequest() {
        }

        public static SendDataRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            SendDataRequest request = new SendDataRequest();
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            try {
                int tag;
                while ((tag = input.readTag()) != 0) {
                    if (WireFormat.getTagFieldNumber(tag) == DATA_FIELD_NUMBER
                            && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                        request.data = input.readBytes();
                    } else if (!input.skipField(tag)) {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return request;
        }

        public ByteString getData() {
            return data;
        }
    }
}
