/*
 * Declares a FileProvider under the app package, kept by @Keep.
 */
package com.pelroria.jigsaw.puzzlegames;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

@Keep
public class AppFileProvider extends FileProvider {
}
