package unnamed;

/**
 * Tag number and integer encoding of a serialized field.
 */
public @interface FieldTag {
  /**
   * The tag number of this field.
   */
  int tag();

  /**
   * The representation for a number field.
   */
  IntegerEncoding  intEncoding() default IntegerEncoding.DEFAULT;
}
