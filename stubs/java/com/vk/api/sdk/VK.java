/*
 * Stand-in for the VK Android SDK (not served by any registry). VkSdkModel only checks that this
 * class is present and then signs in through the browser with VK ID, so it has no members.
 */
package com.vk.api.sdk;

public final class VK
{
    private VK()
    {
    }
}
