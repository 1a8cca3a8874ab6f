import dev.xdark.clientapi.Side;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.objectweb.asm.ClassReader;

/**
 * Example: transforms the class file named by the first argument into the file named by the second.
 * 
 */
public final class Example {

	public static void main(String[] args) throws Exception {
		// With fewer than two arguments, indexing args throws ArrayIndexOutOfBoundsException.
		ClassReader reader = new ClassReader(Files.readAllBytes(Paths.get(args[0])));
		byte[] bytes = new ClientApiTransformer(Side.CLIENT, false, false).transformClass(new RemapContext(), reader.getClassName(), reader);
		// Files.write creates or truncates the output file.
		Files.write(Paths.get(args[1]), bytes);
	}
}
