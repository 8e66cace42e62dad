/*
 * Stand-in for the SVGA animation player (com.opensource.svgaplayer), which no registry here
 * serves: only what YYSvgaImageView uses. Dynamic replacements (texts, images) for an animation.
 */
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}
