/*
 * Five error kinds for RAR reading, as plain constants with no fields.
 */
package app.apk;

enum RarError {
	badRarArchive, crcError, notRarArchive, headerNotInArchive, rarEncryptedException
}
