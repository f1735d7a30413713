package com.ixlerel.dev478698.app693130;

/**
 * How the screens play their tracks; streaming is the one way there is.
 */
public enum PlayerType {
    STREAM
}
