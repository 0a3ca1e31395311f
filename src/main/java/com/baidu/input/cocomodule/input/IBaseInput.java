package com.baidu.input.cocomodule.input;

import com.baidu.InputController;

/**
 * The basic input module: it is given the service's input controller once the service has made it.
 */
public interface IBaseInput {
    void setController(InputController controller);

    InputController getController();
}
