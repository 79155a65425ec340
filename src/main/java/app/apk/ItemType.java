/*
 * Maps each dex map_list type code to an enum constant and records the alignment its items need.
 * Most sections use 4; class data, string data, debug info, annotation items and encoded arrays
 * use 1, because those items are byte-packed.
 */
package app.apk;

/**
 * The item types of a dex map_list, with their map code and the alignment of their items.
 */
public enum ItemType {
    TYPE_HEADER_ITEM(0x0000, 4), TYPE_STRING_ID_ITEM(0x0001, 4), TYPE_TYPE_ID_ITEM(0x0002, 4),
    TYPE_PROTO_ID_ITEM(0x0003, 4), TYPE_FIELD_ID_ITEM(0x0004, 4), TYPE_METHOD_ID_ITEM(0x0005, 4),
    TYPE_CLASS_DEF_ITEM(0x0006, 4), TYPE_CALL_SITE_ID_ITEM(0x0007, 4), TYPE_METHOD_HANDLE_ITEM(0x0008, 4),
    TYPE_MAP_LIST(0x1000, 4), TYPE_TYPE_LIST(0x1001, 4), TYPE_ANNOTATION_SET_REF_LIST(0x1002, 4),
    TYPE_ANNOTATION_SET_ITEM(0x1003, 4), TYPE_CLASS_DATA_ITEM(0x2000, 1), TYPE_CODE_ITEM(0x2001, 4),
    TYPE_STRING_DATA_ITEM(0x2002, 1), TYPE_DEBUG_INFO_ITEM(0x2003, 1), TYPE_ANNOTATION_ITEM(0x2004, 1),
    TYPE_ENCODED_ARRAY_ITEM(0x2005, 1), TYPE_ANNOTATIONS_DIRECTORY_ITEM(0x2006, 4),
    TYPE_HIDDENAPI_CLASS_DATA_ITEM(0xF000, 4);

    public final int code, alignment;

    ItemType(int code, int alignment) {
        this.code = code;
        this.alignment = alignment;
    }

    /**
     * Scans every constant in turn and returns null for a code that is not listed, so callers must
     * handle unknown sections.
     */
    public static ItemType forCode(int code) {
        for (ItemType t : values())
            if (t.code == code)
                return t;
        return null;
    }
}
