/*
 * Rewrites a class by replaying it through a RemappingClassVisitor into a ClassWriter seeded from
 * the same reader. The remap hooks break owners, descriptors and classes down into ASM Types, and
 * every path ends in remapDescriptorType, so they do no more than parse the names. Static helpers
 * convert between method handle kinds and invoke opcodes.
 */
import dev.xdark.clientapi.Side;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ClientApiTransformer implements ClassTransformer {

	private static final String clientApiPackage = "dev/xdark/clientapi/";

	private final Side side;
	private final boolean verbose;
	private final boolean unmapOpcodes;

	public ClientApiTransformer(Side side, boolean verbose, boolean unmapOpcodes) {
		this.side = side;
		this.verbose = verbose;
		this.unmapOpcodes = unmapOpcodes;
	}

	@Override
	public byte[] transformClass(RemapContext remapContext, String className, ClassReader reader) {
		// Passing the reader lets ASM reuse its constant pool and copy unchanged methods directly;
		// flag 0 means neither max stack values nor frames are recomputed.
		ClassWriter cw = new ClassWriter(reader, 0);
		// 0 = read the frames, so the writer copies them as they are
		reader.accept(new RemappingClassVisitor(this, Opcodes.ASM8, cw, remapContext, className), 0);
		return cw.toByteArray();
	}

	@Override
	public void remapMemberReference(RemapContext remapContext, String owner, String name, String desc) {
		remapTypeName(remapContext, owner);
		// Type.getType accepts both field and method descriptors, so remapType checks the sort to
		// pick the right path.
		remapType(remapContext, Type.getType(desc));
	}

	@Override
	public void remapClass(RemapContext remapContext, Class<?> clazz) {
		remapDescriptorType(remapContext, Type.getType(clazz));
	}

	// Intentionally does nothing.
	private void remapDescriptorType(RemapContext remapContext, Type type) {
	}

	/**
	 * Visits the return type first, then each argument; for "(ILjava/lang/String;)V" that is V, I,
	 * then String.
	 */
	private void remapMethodType(RemapContext remapContext, Type type) {
		remapDescriptorType(remapContext, type.getReturnType());
		for (Type argType : type.getArgumentTypes()) {
			remapDescriptorType(remapContext, argType);
		}
	}

	private void remapMethodDescriptor(RemapContext remapContext, String desc) {
		remapMethodType(remapContext, Type.getMethodType(desc));
	}

	private void remapTypeName(RemapContext remapContext, String type) {
		// Owners are internal names unless they are arrays: "java/lang/String" becomes
		// "Ljava/lang/String;", while "[I" is already a descriptor and is used as is.
		Type t = type.charAt(0) == '[' ? Type.getType(type) : Type.getType("L" + type + ";");
		remapDescriptorType(remapContext, t);
	}

	private void remapType(RemapContext remapContext, Type type) {
		if (type.getSort() == Type.METHOD) {
			remapMethodType(remapContext, type);
		} else {
			remapDescriptorType(remapContext, type);
		}
	}

	private static String toDottedName(String name) {
		return name.replace('/', '.');
	}

	private static boolean hasClassResource(ClassLoader loader, String className) {
		return loader.getResource(className + ".class") != null;
	}

	// Maps a method handle kind to the matching invoke opcode.
	static int remapInvokeOpcode(int opcode) {
		switch (opcode) {
		case 5: // H_INVOKEVIRTUAL
			return 182; // INVOKEVIRTUAL
		case 6: // H_INVOKESTATIC
			return 184; // INVOKESTATIC
		case 7: // H_INVOKESPECIAL
		case 8: // H_NEWINVOKESPECIAL
			return 183; // INVOKESPECIAL
		case 9: // H_INVOKEINTERFACE
			return 185; // INVOKEINTERFACE
		}
		// Field handle kinds 1 to 4 and any other value have no invoke opcode, so they are
		// rejected.
		throw new IllegalArgumentException("Don't know how to remap invokedynamic opcode: " + opcode);
	}

	// Maps an invoke opcode back to the matching method handle kind.
	static int unmapInvokeOpcode(int opcode, boolean isInterface) {
		switch (opcode) {
		case 182: // INVOKEVIRTUAL
			return 5; // H_INVOKEVIRTUAL
		case 183: // INVOKESPECIAL
			return 7; // H_INVOKESPECIAL, for interface and class methods alike
		case 184: // INVOKESTATIC
			return 6; // H_INVOKESTATIC
		case 185: // INVOKEINTERFACE
			return 9; // H_INVOKEINTERFACE
		}
		throw new IllegalArgumentException("Don't know how to unmap opcode: " + opcode);
	}

	private boolean matchesSide(Side otherSide) {
		// A null side matches every side.
		return side == null || side == otherSide;
	}

}
