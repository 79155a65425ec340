/*
 * Each method forwards to junrar's Unpack, which is built over the given Extractor; the Extractor
 * supplies the packed bytes and receives the unpacked ones.
 */
package app.apk;

import com.github.junrar.exception.RarException;
import com.github.junrar.unpack.Unpack;

import java.io.IOException;

/**
 * junrar's RAR 1.5-4 decompressor, fed and drained by an Extractor.
 */
final class Decoder {
	private final Unpack unpack;

	Decoder(Extractor extractor) {
		unpack = new Unpack(extractor);
	}

	void init() {
		unpack.init(null);
	}

	void setDestSize(long size) {
		unpack.setDestSize(size);
	}

	void unpack(int version, boolean solid) throws IOException, RarException {
		unpack.doUnpack(version, solid);
	}

	void cleanUp() {
		unpack.cleanUp();
	}
}
