/*
 * Reads and writes the FlatBuffers table for one product, which has six fields: a vector of
 * PojoBanner tables, bundle id, integer id, minimum OS version, name and platform id. Readers
 * resolve each field through the table's vtable and return null or 0 when a field is absent.
 * Writers fill slots 0 to 5, whose vtable offsets 4 to 14 match the accessors.
 * CrossPromoProvider.writeProduct builds products with createBannersVector and createPojoProduct.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class PojoProduct extends Table {
  public static PojoProduct getRootAsPojoProduct(ByteBuffer _bb) { return getRootAsPojoProduct(_bb, new PojoProduct()); }
  /**
   * Sets little-endian order on the caller's buffer, then adds the root offset stored at the
   * buffer's position to that position to find the table.
   */
  public static PojoProduct getRootAsPojoProduct(ByteBuffer _bb, PojoProduct obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public PojoProduct __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public PojoBanner banners(int j) { return banners(new PojoBanner(), j); }
  /**
   * Vtable offset 4 is slot 0. Element j sits at vector start + j*4 and is followed through
   * __indirect because each element is an offset. Nothing checks the bound, so j must be below
   * bannersLength().
   */
  public PojoBanner banners(PojoBanner obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int bannersLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public String bundleId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer bundleIdAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  /**
   * addInt skips a value equal to its default of 0 unless forceDefaults is set, so a stored id of
   * 0 and a missing id both read back as 0.
   */
  public int id() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String minOsVersion() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer minOsVersionAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  public String name() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(12, 1); }
  public int platformId() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createPojoProduct(FlatBufferBuilder builder,
      int banners,
      int bundleId,
      int id,
      int minOsVersion,
      int name,
      int platformId) {
    // Every offset passed in must already be finished, because no other object may be built
    // between startObject and endObject.
    builder.startObject(6);
    PojoProduct.addPlatformId(builder, platformId);
    PojoProduct.addName(builder, name);
    PojoProduct.addMinOsVersion(builder, minOsVersion);
    PojoProduct.addId(builder, id);
    PojoProduct.addBundleId(builder, bundleId);
    PojoProduct.addBanners(builder, banners);
    return PojoProduct.endPojoProduct(builder);
  }

  public static void startPojoProduct(FlatBufferBuilder builder) { builder.startObject(6); }
  public static void addBanners(FlatBufferBuilder builder, int banners) { builder.addOffset(0, banners, 0); }
  /**
   * The builder grows backward, so elements are added from last to first to leave data[0] at index
   * 0.
   */
  public static int createBannersVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startBannersVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addBundleId(FlatBufferBuilder builder, int bundleId) { builder.addOffset(1, bundleId, 0); }
  public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(2, id, 0); }
  public static void addMinOsVersion(FlatBufferBuilder builder, int minOsVersion) { builder.addOffset(3, minOsVersion, 0); }
  public static void addName(FlatBufferBuilder builder, int name) { builder.addOffset(4, name, 0); }
  public static void addPlatformId(FlatBufferBuilder builder, int platformId) { builder.addInt(5, platformId, 0); }
  /**
   * Returns the finished table's offset, for use in a parent vector or in finish().
   */
  public static int endPojoProduct(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
