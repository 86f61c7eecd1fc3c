// Stand-in for Google Sign-In (play-services-auth, a sign-in service; not rebuilt here): the key of an API that a client adds.
package com.google.android.gms.common.api;

public final class Api<O> {
}
