/*
 * Stand-in for the SVGA animation player (com.opensource.svgaplayer), which no registry here
 * serves: only what YYSvgaImageView uses. A parsed SVGA animation.
 */
package com.opensource.svgaplayer;

/**
 * Empty in this stub; the library's class carries frame count, rate and size.
 */
public class SVGAVideoEntity {
}
