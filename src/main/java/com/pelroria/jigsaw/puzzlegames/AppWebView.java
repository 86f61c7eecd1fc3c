/*
 * Declares the app's BaseWebView subclass, unchanged, kept by @Keep.
 */
package com.pelroria.jigsaw.puzzlegames;

import androidx.annotation.Keep;

import com.ixdaro.BaseWebView;

@Keep
public class AppWebView extends BaseWebView {
}
