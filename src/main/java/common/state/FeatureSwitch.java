package common.state;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;

/**
 * A feature that the server turns on with its "feature_switch" config field (off until it does).
 */
public class FeatureSwitch {
    private static final FeatureSwitch instance = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return ServerConfig.getInteger("feature_switch", 0) != 0;
    }
}
