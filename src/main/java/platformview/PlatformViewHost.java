/*
 * Contract for components that are attached to and detached from a Flutter host. Both calls
 * receive a PlatformViewContext bundling the Android context, engine, messenger, texture and
 * platform view registries, a path resolver and an engine group, so detach gets the same kind of
 * bundle as attach.
 */
package platformview;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import io.flutter.plugin.common.BinaryMessenger;

public interface PlatformViewHost {

    void attach(PlatformViewContext context);

    void detach(PlatformViewContext context);

    /**
     * Single-method hook that maps one path string to another, handed to hosts through the
     * context.
     */
    interface PathResolver {
        String resolve(String path);
    }

    /**
     * Holder whose fields are all final and set once in the constructor; pluginBinding has no
     * getter, so callers read that field directly.
     */
    public class PlatformViewContext {
        public final Context context;
        public final io.flutter.embedding.engine.FlutterEngineGroup pluginBinding;
        public final BinaryMessenger channelHelper;
        public final PlatformViewRegistry platformViewRegistry;
        public final PathResolver resolver;
        public final io.flutter.embedding.engine.FlutterEngine engine;
        public final TextureRegistry textures;

        /**
         * The parameter order differs from the field order: textures comes fourth and
         * pluginBinding last.
         */
        public PlatformViewContext(
                Context context,
                io.flutter.embedding.engine.FlutterEngine engine,
                BinaryMessenger channelHelper,
                TextureRegistry textures,
                PlatformViewRegistry platformViewRegistry,
                PathResolver resolver,
                io.flutter.embedding.engine.FlutterEngineGroup pluginBinding) {
            this.context = context;
            this.engine = engine;
            this.channelHelper = channelHelper;
            this.textures = textures;
            this.platformViewRegistry = platformViewRegistry;
            this.resolver = resolver;
            this.pluginBinding = pluginBinding;
        }

        public Context getContext() {
            return context;
        }

        public BinaryMessenger getChannelHelper() {
            return channelHelper;
        }

        public PathResolver getResolver() {
            return resolver;
        }

        public io.flutter.embedding.engine.FlutterEngine getEngine() {
            return engine;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }

        public TextureRegistry getTextures() {
            return textures;
        }
    }
}
