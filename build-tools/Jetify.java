// Build tool: rewrites the android.support references of the few served libraries that predate AndroidX
// (material-dialogs 0.9, rfab, ACRA 4) to AndroidX, as the Android Gradle plugin's Jetifier would.
// Usage (run by the pom): java -cp <jetifier-processor class path> Jetify.java <in.aar> <out.aar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), false);
    }
}
