package com.talderex.push;

/**
 * Marker of the push SDK's services. The SDK writes its action and extra names as literals where
 * they are used ("com.talderex.artery.action.*", "extra_*"), so this declares nothing.
 */
public interface ServiceConst {
}
