package com.baidu;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Declares nothing of its own; subclasses get everything from AppGlideModule.
 */
public abstract class AbstractAppEntity extends AppGlideModule {

}
