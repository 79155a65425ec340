package app.apk;

public final class DebugInfoReader {
	/**
	 * Walks the debug_info_item section only to learn its byte length, which is stored through
	 * setSize. No decoded values are kept. An offset of 0 or less means there is no section.
	 */
	public static void readDebugInfo(DexReader r,ItemOffsets tocOffsets) {
		int debugInfoOffset=tocOffsets.getOffset(ItemType.TYPE_DEBUG_INFO_ITEM);
	    if (debugInfoOffset <= 0) {
	        return;
	    }
	
	    r.setPosition(debugInfoOffset);
	    r.alignTo(ItemType.TYPE_DEBUG_INFO_ITEM.alignment);
	    int debugInfoCount = tocOffsets.getCount(ItemType.TYPE_DEBUG_INFO_ITEM);
	    // Each item is a header followed by a state-machine program that runs until
	    // DBG_END_SEQUENCE.
	    for (int i = 0; i != debugInfoCount; ++i) {
	        r.alignTo(ItemType.TYPE_DEBUG_INFO_ITEM.alignment);
	        r.readUnsignedLeb128(); // line_start
	        int parametersSize = r.readUnsignedLeb128();
	        for (int p = 0; p != parametersSize; ++p) {
	            r.readUnsignedLeb128(); // parameter_names
	        }
	
	        boolean done = false;
	        while (!done) {
	            // Opcodes 0x0a and above are special opcodes that encode line and address deltas
	            // in the byte itself.
	            int opcode = r.readByte();
	            switch (opcode) {
	            case DBG_END_SEQUENCE:
	                done = true;
	                break;
	            case DBG_ADVANCE_PC:
	                r.readUnsignedLeb128(); // addr_diff
	                break;
	            case DBG_ADVANCE_LINE:
	                // line_diff is signed in the dex format, but signed and unsigned LEB128 take
	                // the same number of bytes, and only the length matters here.
	                r.readUnsignedLeb128(); // line_diff
	                break;
	            case DBG_START_LOCAL:
	                r.readUnsignedLeb128(); // register_num
	                r.readUnsignedLeb128(); // name_idx
	                r.readUnsignedLeb128(); // type_idx
	                break;
	            case DBG_START_LOCAL_EXTENDED:
	                r.readUnsignedLeb128(); // register_num
	                r.readUnsignedLeb128(); // name_idx
	                r.readUnsignedLeb128(); // type_idx
	                r.readUnsignedLeb128(); // sig_idx
	                break;
	            case DBG_END_LOCAL:
	            case DBG_RESTART_LOCAL:
	                r.readUnsignedLeb128(); // register_num
	                break;
	            case DBG_SET_PROLOGUE_END:
	                break;
	            case DBG_SET_EPILOGUE_BEGIN:
	                break;
	            case DBG_SET_FILE:
	                r.readUnsignedLeb128(); // name_idx
	                break;
	            default:
	                // special opcodes carry no operands
	                break;
	            }
	        }
	    }
	    // Size runs from section start to the end of the last item, e.g. start 0x2000 and end
	    // 0x2150 give 0x150.
	    tocOffsets.setSize(ItemType.TYPE_DEBUG_INFO_ITEM, r.getPosition() - debugInfoOffset);
	}

	/**
	 * Copies one debug_info_item with its string indices (parameter, local and file names, stored
	 * plus one) remapped; every other operand is copied byte for byte.
	 */
	public static void copyDebugInfo(DexReader r, ByteSink w, IndexRemap remap) {
		copyLeb128(r, w); // line_start
		int parametersSize = r.readUnsignedLeb128();
		w.writeUnsignedLeb128(parametersSize);
		for (int p = 0; p != parametersSize; ++p)
			copyString(r, w, remap);
		for (;;) {
			byte opcode = r.readByte();
			w.writeByte(opcode);
			switch (opcode) {
			case DBG_END_SEQUENCE:
				return;
			case DBG_ADVANCE_PC:
			case DBG_ADVANCE_LINE:
			case DBG_END_LOCAL:
			case DBG_RESTART_LOCAL:
				copyLeb128(r, w);
				break;
			case DBG_START_LOCAL:
			case DBG_START_LOCAL_EXTENDED:
				copyLeb128(r, w); // register_num
				copyString(r, w, remap); // name_idx
				copyLeb128(r, w); // type_idx
				if (opcode == DBG_START_LOCAL_EXTENDED)
					copyString(r, w, remap); // sig_idx
				break;
			case DBG_SET_FILE:
				copyString(r, w, remap);
				break;
			}
		}
	}

	private static void copyLeb128(DexReader r, ByteSink w) {
		byte b;
		do
			w.writeByte(b = r.readByte());
		while (b < 0);
	}

	private static void copyString(DexReader r, ByteSink w, IndexRemap remap) {
		int index = r.readUnsignedLeb128() - 1;
		Integer mapped = remap.indexMap.get(index);
		w.writeUnsignedLeb128((mapped != null ? mapped : index) + 1);
	}

	/** DEBUG: Move PC. */
	private static final int DBG_ADVANCE_PC          = 0x1;
	/** DEBUG: Move line number. */
	private static final int DBG_ADVANCE_LINE        = 0x2;
	/** DEBUG: Start of debug information for the given local variable. */
	private static final int DBG_START_LOCAL         = 0x3;
	/** DEBUG: Like START_LOCAL, but with a signature index as well. */
	private static final int DBG_START_LOCAL_EXTENDED= 0x4;
	/** DEBUG: A local variable goes out of scope. */
	private static final int DBG_END_LOCAL           = 0x5;
	/** DEBUG: Re-introduce a local variable. */
	private static final int DBG_RESTART_LOCAL       = 0x6;
	/** DEBUG: Set the prologue_end flag. */
	private static final int DBG_SET_PROLOGUE_END    = 0x7;
	/** DEBUG: Set the epilogue_begin flag. */
	private static final int DBG_SET_EPILOGUE_BEGIN  = 0x8;
	/** DEBUG: Explicitly specify the source file */
	private static final int DBG_SET_FILE            = 0x9;
	/** End-of-Sequence */
    private static final int DBG_END_SEQUENCE        = 0x0;
}
