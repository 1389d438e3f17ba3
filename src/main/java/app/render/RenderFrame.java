package app.render;

/** The frame Renderer.render takes; its callers read no member of it. */
public interface RenderFrame {}
