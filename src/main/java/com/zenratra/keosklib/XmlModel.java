package com.zenratra.keosklib;

/**
 * Marker interface for classes that read or hold XML models.
 */
public interface XmlModel {
}
