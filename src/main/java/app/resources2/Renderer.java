/*
 * Single-method callback interface: render receives a RenderFrame and returns nothing.
 */
package app.resources2;

import app.render.RenderFrame;

public interface Renderer {

    void render(RenderFrame frame);
}
