/*
 * Supplies the splash-screen resource ids for a channel; both lookups return the same default
 * configuration whatever the channel name.
 */
package com.zenbetra.taste;

import com.zenbetra.taste.util.CommonMethod;

public class ChannelConfigManager {

    public static final ChannelConfigs getChannelConfigs() {
        String channel = CommonMethod.getChannel();
        return getChannelConfigs(channel);
    }

    /**
     * channelName is not consulted.
     */
    public static final ChannelConfigs getChannelConfigs(final String channelName) {
        return ChannelConfigs.defaultChannel();
    }

    public static class ChannelConfigs {

        private int splashIconRes;

        private int splashBackgroundRes;

        private int splashChannelIconRes;

        private ChannelConfigs() {
            super();
        }

        public static final ChannelConfigs defaultChannel() {
            ChannelConfigs configs = new ChannelConfigs();
            // The background and channel icon stay 0 and only the splash icon gets a drawable id.
            configs.splashBackgroundRes = 0;
            configs.splashIconRes = R.drawable.app_splash_icon_logo;
            configs.splashChannelIconRes = 0;
            return configs;
        }

        public int getSplashBackgroundRes() {
            return splashBackgroundRes;
        }

        public int getSplashIconRes() {
            return splashIconRes;
        }

        public int getSplashChannelIconRes() {
            return splashChannelIconRes;
        }
    }
}
