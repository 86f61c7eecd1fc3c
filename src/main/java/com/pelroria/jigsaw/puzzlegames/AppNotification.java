/*
 * Declares the app's BaseNotification subclass, unchanged, kept by @Keep.
 */
package com.pelroria.jigsaw.puzzlegames;

import androidx.annotation.Keep;

import com.ixdaro.BaseNotification;

@Keep
public class AppNotification extends BaseNotification {
}
