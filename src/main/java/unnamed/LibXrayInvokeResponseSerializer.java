/*
 * Converts a response holding a boolean success flag and an error string to and from an encoded
 * form, driven by one static descriptor that lists the fields as success (index 0) and error
 * (index 1). Decoding reads fields in any order until the decoder returns -1 and passes a bitmask
 * of the fields it saw to the response constructor. Encoding writes both fields every time.
 */
package unnamed;

public final class LibXrayInvokeResponseSerializer implements FieldSerializer {
  public static final LibXrayInvokeResponseSerializer INSTANCE = new LibXrayInvokeResponseSerializer();
  private static final TypeDescriptor descriptor;

  @Override
  public final Object deserialize(ValueDecoder decoder) {
    ObjectDecoder input = decoder.beginDecoding(descriptor);
    boolean loop = true;
    String error = null;
    int seenFields = 0;
    boolean success = false;
    while(loop) {
    int index = input.nextFieldIndex(descriptor);
    if(index != -1) {
    // Index 0 sets bit 1 and index 1 sets bit 2, so a message with both fields gives a mask of 3
    // and one with only the error gives 2.
    if(index != 0) {
    if(index != 1) {
    // Any index other than -1, 0 or 1 aborts decoding with an exception.
    throw new UnexpectedFieldException(index);
    } else {
    error = input.readString(descriptor);
    seenFields |= 2;
    }
      } else {
      success = input.readBoolean(descriptor, 0);
      seenFields |= 1;
    }
      } else {
      loop = false;
    }
    }
    input.endDecoding(descriptor);
    return new LibXrayInvokeResponse(seenFields, error, success);
  }

  @Override
  public final ValueSerializer[] childSerializers() {
  return new ValueSerializer[]{BooleanCodec.INSTANCE, StringCodec.INSTANCE};
  }

  @Override
  public final void serialize(ValueEncoder encoder, Object value) {
    LibXrayInvokeResponse response = (LibXrayInvokeResponse) value;
    ObjectEncoder output = encoder.beginEncoding(descriptor);
    output.writeBoolean(descriptor, 0, response.success);
    output.writeString(descriptor, response.error);
    output.endEncoding(descriptor);
  }

  @Override
  public final TypeDescriptor getDescriptor() {
  return LibXrayInvokeResponseSerializer.descriptor;
  }

  static {
    // INSTANCE is assigned earlier in textual order, so it is already non-null when passed here;
    // the count 2 matches the two addField calls below.
    GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("pro.zenravik.app.pigeon.LibXrayInvokeResponse", INSTANCE, 2);
    desc.addField("success", false);
    desc.addField("error", false);
    descriptor = desc;
  }
}
