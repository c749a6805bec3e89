package sex.lib.util;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (authority: package name + ".provider"), declared in the manifest.
 */
public class ProviderTool extends FileProvider {
}
