package app.apk;

/**
 * A class member; code is null when it has none (fields, abstract and native methods).
 */
public class MemberDef {
	public CodeItem code;
}
