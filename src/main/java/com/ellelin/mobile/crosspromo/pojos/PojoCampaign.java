/*
 * Reads a campaign's product list in place from a little-endian ByteBuffer, or builds one through
 * a FlatBufferBuilder. To build, create each PojoProduct, pass their offsets to
 * createProductsVector, then pass the vector offset to createPojoCampaign.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FlatBuffers root table of a campaign: the products vector (slot 0).
 */
@SuppressWarnings("unused")
public final class PojoCampaign extends Table {
  public static PojoCampaign getRootAsPojoCampaign(ByteBuffer _bb) { return getRootAsPojoCampaign(_bb, new PojoCampaign()); }
  public static PojoCampaign getRootAsPojoCampaign(ByteBuffer _bb, PojoCampaign obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public PojoCampaign __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public PojoProduct products(int j) { return products(new PojoProduct(), j); }
  /**
   * Element j sits at the vector start plus j*4 and holds an offset that __indirect follows to the
   * product table. j must be below productsLength, and null comes back when the products field is
   * absent.
   */
  public PojoProduct products(PojoProduct obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int productsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static int createPojoCampaign(FlatBufferBuilder builder,
      int products) {
    builder.startObject(1);
    PojoCampaign.addProducts(builder, products);
    return PojoCampaign.endPojoCampaign(builder);
  }

  public static void addProducts(FlatBufferBuilder builder, int products) { builder.addOffset(0, products, 0); }
  /**
   * The builder writes from the buffer's end, so offsets go in last to first: for data {a, b}, b
   * is added first and products(0) reads a.
   */
  public static int createProductsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endPojoCampaign(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
