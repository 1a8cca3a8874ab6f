/*
 * Reports the class's own field and method declarations to a ClassTransformer's
 * remapMemberReference. Inside method bodies it also reports field instructions, method
 * instructions and invokedynamic handles. Each event is then forwarded to the next visitor with
 * the same arguments. Declarations use the class name fixed at construction as owner, while
 * instructions and handles supply their own owner. The one RemapContext given to the constructor
 * goes with every report.
 */
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.MethodVisitor;

/**
 * Class visitor that hands every member reference to a transformer.
 * 
 */
public final class RemappingClassVisitor extends ClassVisitor {

	private final ClassTransformer transformer;
	private final RemapContext remapContext;
	/**
	 * Owner reported for this class's own declarations; it is not used for instruction references.
	 */
	private final String className;

	public RemappingClassVisitor(ClassTransformer transformer, int api, ClassVisitor cv, RemapContext remapContext, String className) {
		super(api, cv);
		this.transformer = transformer;
		this.remapContext = remapContext;
		this.className = className;
	}

	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		// The transformer is told of the declaration before any downstream visitor sees it.
		transformer.remapMemberReference(remapContext, className, name, desc);
		return super.visitField(access, name, desc, signature, value);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		transformer.remapMemberReference(remapContext, className, name, desc);
		// Wraps the downstream method visitor so references in the body are reported too; if super
		// returns null, ASM's MethodVisitor base skips forwarding but the reports still happen.
		return new MethodVisitor(api, super.visitMethod(access, name, desc, signature, exceptions)) {

			@Override
			public void visitFieldInsn(int opcode, String owner, String name, String desc) {
				transformer.remapMemberReference(remapContext, owner, name, desc);
				super.visitFieldInsn(opcode, owner, name, desc);
			}

			@Override
			public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
				transformer.remapMemberReference(remapContext, owner, name, desc);
				super.visitMethodInsn(opcode, owner, name, desc, isInterface);
			}

			@Override
			public void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object... bsmArgs) {
				// The bootstrap handle and any Handle among the bootstrap arguments are reported;
				// arguments of other types are passed on without a report.
				remapHandle(bsm);
				for (Object arg : bsmArgs) {
					if (arg instanceof Handle) {
						remapHandle((Handle) arg);
					}
				}
				super.visitInvokeDynamicInsn(name, desc, bsm, bsmArgs);
			}
		};
	}

	/**
	 * Only owner, name and descriptor go to the transformer, so the handle's kind is not part of
	 * the report.
	 */
	private void remapHandle(Handle handle) {
		transformer.remapMemberReference(remapContext, handle.getOwner(), handle.getName(), handle.getDesc());
	}
}
