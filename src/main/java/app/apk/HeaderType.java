package app.apk;

enum HeaderType {
	MarkHeader(0x72), MainHeader(0x73), FileHeader(0x74), CommHeader(0x75), AvHeader(0x76), SubHeader(0x77),
	ProtectHeader(0x78), SignHeader(0x79), NewSubHeader(0x7a), EndArcHeader(0x7b);

	private final int code;

	HeaderType(int code) {
		this.code = code;
	}

	// null for a type byte that is none of these
	static HeaderType of(byte code) {
		for (HeaderType t : values())
			if (t.code == (code & 255))
				return t;
		return null;
	}
}
