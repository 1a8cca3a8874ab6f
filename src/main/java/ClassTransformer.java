import org.objectweb.asm.ClassReader;

/**
 * Abstraction for transforming classes.
 * 
 */
public interface ClassTransformer {

	/**
	 * Transforms the given class.
	 * 
	 * @param className
	 *            Internal name of the class to transform.
	 * @param reader
	 *            ASM class reader.
	 * @return Transformed class as a byte array.
	 */
	byte[] transformClass(RemapContext remapContext, String className, ClassReader reader);

	/**
	 * Remap a member reference (field, method) in given remapper context.
	 * 
	 * @param owner
	 *            Owner of the member.
	 * @param name
	 *            Name of the field/method.
	 * @param desc
	 *            Descriptor of the field/method.
	 */
	void remapMemberReference(RemapContext remapContext, String owner, String name, String desc);

	/**
	 * Remap a class in given remapper context.
	 * 
	 * @param clazz
	 *            Class to remap.
	 */
	void remapClass(RemapContext remapContext, Class<?> clazz);
}
