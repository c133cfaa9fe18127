/*
 * Reads a banner in place from a little-endian ByteBuffer, or writes one through a
 * FlatBufferBuilder. Each accessor looks up its vtable slot and falls back to a default when the
 * field is absent. createPojoBanner needs the checksum string already built in the same builder.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FlatBuffers table for one banner: id (slot 0) and checksum (slot 1).
 */
@SuppressWarnings("unused")
public final class PojoBanner extends Table {
  public static PojoBanner getRootAsPojoBanner(ByteBuffer _bb) { return getRootAsPojoBanner(_bb, new PojoBanner()); }
  /**
   * The int at the buffer position is the root table's offset relative to that position; adding
   * the position gives bb_pos.
   */
  public static PojoBanner getRootAsPojoBanner(ByteBuffer _bb, PojoBanner obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public PojoBanner __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * vtable offset 4 is slot 0; a missing id reads as 0, and a missing checksum as null.
   */
  public int id() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String checksum() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createPojoBanner(FlatBufferBuilder builder,
      int id,
      int checksum) {
    builder.startObject(2);
    PojoBanner.addChecksum(builder, checksum);
    PojoBanner.addId(builder, id);
    return PojoBanner.endPojoBanner(builder);
  }

  public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(0, id, 0); }
  public static void addChecksum(FlatBufferBuilder builder, int checksum) { builder.addOffset(1, checksum, 0); }
  public static int endPojoBanner(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
