package org.cocos2dx.libIAPGooglePlay;

public final class R {
}
