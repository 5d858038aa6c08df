// Build tool, not app code (BUILD-NOTES.md, Kotlin): from Kotlin 1.8 on, the kotlin-android-extensions plugin
// reports that it "is no longer supported" as an error and then generates the synthetic view properties anyway.
// Listed first in -Xplugin, this registrar turns that one message into a warning; every other message passes as is.
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys;
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity;
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSourceLocation;
import org.jetbrains.kotlin.cli.common.messages.MessageCollector;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

public class SyntheticWarning implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        MessageCollector collector = configuration.get(CLIConfigurationKeys.MESSAGE_COLLECTOR_KEY);
        configuration.put(CLIConfigurationKeys.MESSAGE_COLLECTOR_KEY, new MessageCollector() {
            @Override
            public void clear() {
                collector.clear();
            }

            @Override
            public void report(CompilerMessageSeverity severity, String message, CompilerMessageSourceLocation location) {
                boolean unsupported = severity == CompilerMessageSeverity.ERROR && message.contains("is no longer supported");
                collector.report(unsupported ? CompilerMessageSeverity.WARNING : severity, message, location);
            }

            @Override
            public boolean hasErrors() {
                return collector.hasErrors();
            }
        });
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
