import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Build step (run by the pom in generate-sources): rewrites the old support-library references of the given
 * AARs to AndroidX, in place, as the Android Gradle plugin's jetifier would.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Set<FileMapping> files = new HashSet<>();
        for (String path : args) {
            File in = new File(path);
            File out = new File(new File(in.getParentFile(), "jetified"), in.getName());
            out.getParentFile().mkdirs();
            files.add(new FileMapping(in, out));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null).transform2(files, true, false);
        for (FileMapping m : files) {
            Files.move(m.getTo().toPath(), m.getFrom().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
