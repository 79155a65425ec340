/*
 * Converts between a method's code and smali text. writeTo runs baksmali on the method inside a
 * bare class definition named after its defining class. saveSource wraps the edited text in a
 * class and method header, assembles it with smali, and replaces both the method and its code
 * implementation with the result. Both directions use the API level of DexFile.opcodes.
 */
package app.apk;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.jf.baksmali.Adaptors.ClassDefinition;
import org.jf.baksmali.Adaptors.MethodDefinition;
import org.jf.baksmali.BaksmaliOptions;
import org.jf.baksmali.formatter.BaksmaliWriter;
import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.writer.builder.DexBuilder;
import org.jf.smali.smaliFlexLexer;
import org.jf.smali.smaliParser;
import org.jf.smali.smaliTreeWalker;

import java.io.IOException;
import java.io.StringReader;

/**
 * The code of one method as smali text: the lines between ".method" and ".end method".
 */
public final class MethodSmali {
	private final CodeItem code;

	public MethodSmali(CodeItem code) {
		this.code = code;
	}

	public void writeTo(StringSink sink) throws IOException {
		BaksmaliOptions options = new BaksmaliOptions();
		options.apiLevel = DexFile.opcodes.api;
		options.accessorComments = false;
		Method method = code.method.toMethod();
		ClassDefinition owner = new ClassDefinition(options,
				new ImmutableClassDef(method.getDefiningClass(), 0, null, null, null, null, null, null));
		BaksmaliWriter writer = new BaksmaliWriter(sink);
		new MethodDefinition(owner, method, code.impl).writeTo(writer);
		writer.flush();
		StringBuilder text = sink.text;
		// Removes everything from the last ".end method" onward, then the first line with the
		// ".method" header, which leaves only the body.
		text.delete(text.lastIndexOf(".end method"), text.length());
		text.delete(0, text.indexOf("\n") + 1);
	}

	/**
	 * Assembles the text inside the method's own header and takes the result as the new code. The
	 * header shares the first line with the text, so error line numbers are those of the text.
	 */
	public void saveSource(DexPool pool, String text) throws Exception {
		EncodedMethod method = code.method;
		String source = ".class public " + method.method.getDefiningClass() + " .super Ljava/lang/Object; .method "
				+ AccessFlags.formatAccessFlagsForMethod(method.accessFlags) + " "
				+ method.methodRef.getName().getString() + method.methodRef.getProto().getString() + " " + text
				+ "\n.end method\n";
		int api = DexFile.opcodes.api;
		final StringBuilder errors = new StringBuilder();
		smaliFlexLexer lexer = new smaliFlexLexer(new StringReader(source), api);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		// Overriding emitErrorMessage collects the messages in errors instead of printing them.
		smaliParser parser = new smaliParser(tokens) {
			@Override
			public void emitErrorMessage(String msg) {
				errors.append(msg).append('\n');
			}
		};
		parser.setApiLevel(api);
		smaliParser.smali_file_return result = parser.smali_file();
		// Lexer and parser errors are checked before the tree walker runs; the collected messages
		// become the exception text.
		if (parser.getNumberOfSyntaxErrors() > 0 || lexer.getNumberOfSyntaxErrors() > 0)
			throw new Exception(errors.toString());
		CommonTreeNodeStream nodes = new CommonTreeNodeStream(result.getTree());
		nodes.setTokenStream(tokens);
		smaliTreeWalker walker = new smaliTreeWalker(nodes) {
			@Override
			public void emitErrorMessage(String msg) {
				errors.append(msg).append('\n');
			}
		};
		walker.setApiLevel(api);
		// The walker needs a DexBuilder with the same opcodes to build the class.
		walker.setDexBuilder(new DexBuilder(DexFile.opcodes));
		org.jf.dexlib2.iface.ClassDef assembled = walker.smali_file();
		if (walker.getNumberOfSyntaxErrors() > 0)
			throw new Exception(errors.toString());
		// The assembled class holds the single method, so the first method is taken; code.impl is
		// then refreshed from it so the two stay in step.
		method.method = ImmutableMethod.of(assembled.getMethods().iterator().next());
		code.impl = method.method.getImplementation();
	}
}
