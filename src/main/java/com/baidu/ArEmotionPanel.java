package com.baidu;

/** The keyboard panel that hosts the AR emoji maker: it hands out its popup controller. */
public interface ArEmotionPanel {
    ArPopupController getPopupController();
}
