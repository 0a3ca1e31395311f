package com.baidu;

/**
 * The drawer block of a key map, as the composing area's palette: its group is the back key, its
 * alternate group the highlighted back key.
 */
public class SkinKeyDrawer extends PaletteInfo {
    public short resolvedAltGroupId;
    private boolean overridden;

    /**
     * A new drawer starts from the current base map's drawer, so ids a skin leaves out are
     * inherited. With no base map or drawer, all ids stay 0.
     */
    public SkinKeyDrawer() {
        if (KeyMapSkin.sInstance == null || KeyMapSkin.sInstance.keyDrawer == null) {
            return;
        }
        final SkinKeyDrawer keyDrawer = KeyMapSkin.sInstance.keyDrawer;
        backKey = keyDrawer.backKey;
        backHlKey = keyDrawer.backHlKey;
        resolvedAltGroupId = keyDrawer.resolvedAltGroupId;
    }

    @Override
    public void readField(final int tag, final byte[] data, final int length) {
        switch (tag) {
            case 92:
                // An explicit value wins over the one taken from tag 7
                overridden = true;
                resolvedAltGroupId = (short) bytesToInt(data, length);
                break;
            case 6:
                backKey = (short) bytesToInt(data, length);
                break;
            case 7:
                backHlKey = (short) bytesToInt(data, length);
                // Tag 92 wins whatever the order, because it sets the flag that stops later tag 7
                // records from copying.
                if (!overridden) {
                    resolvedAltGroupId = backHlKey;
                }
                break;
        }
    }
}
