package com.zenratra.keosklib.viewer.smarticle;

import com.zenratra.keosklib.viewer.loadmanager.LoadManager;

import java.io.File;

/**
 * Implemented by the activity that shows articles, for the views inside it.
 */
public interface SmarticleContainerInterface {

    /**
     * @return The folder the article's images are stored in
     */
    File getDestinationDir();

    /**
     * @return The load manager that decodes the article's images
     */
    LoadManager getLoadManager();
}
