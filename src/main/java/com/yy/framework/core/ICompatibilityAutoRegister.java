package com.yy.framework.core;

/**
 * The app's registry of which controller handles which message id.
 */
public interface ICompatibilityAutoRegister {
    void registerMessageController(int message, AbstractController controller);

    void unRegisterMessageController(int message, AbstractController controller);
}
