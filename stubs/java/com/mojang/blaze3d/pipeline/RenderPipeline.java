// Stand-in for Blaze3D's RenderPipeline (host, not served): names a pipeline.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
