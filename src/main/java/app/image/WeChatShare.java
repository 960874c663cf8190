/*
 * Builds WeChat share requests for an image, a mini program card, text or a web page, and sends
 * them through the API held by WXManager.INSTANCE. Each method initializes the manager first,
 * wraps its content in a WXMediaMessage, attaches PNG thumbnail bytes where a bitmap is given,
 * then tags the request with a timestamped transaction and a scene. Bitmaps passed in are recycled
 * during the call. shareImage calls sendReq without checking getApi for null, while the other
 * three skip sending when it is null.
 */
package app.image;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorrerix.wechat.WXManager;

import app.prefs.AppSettings;

public final class WeChatShare {
    public static final WeChatShare instance = new WeChatShare();

    /**
     * Appends the current time in milliseconds to the type, so "img" at 123456 ms gives
     * "img123456"; a null type yields just the number.
     */
    public final String generateTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    // Scene 1 posts to the timeline, 0 sends to a chat.
    public final int toScene(boolean inTimeline) {
        return inTimeline ? 1 : 0;
    }

    public final void shareImage(Bitmap bmp, boolean shareToTimeline) {
        WXManager manager = WXManager.INSTANCE;
        manager.ensureInitialized();
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // The thumbnail is forced to 150x150 without keeping the aspect ratio, and it has to be
        // made before the next line recycles the source.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        // The encoder recycles the thumbnail after turning it into PNG bytes.
        message.thumbData = PngEncoder.instance.toPngBytes(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("img");
        req.message = message;
        req.scene = toScene(shareToTimeline);
        IWXAPI api = manager.getApi();
        api.sendReq(req);
    }

    public final void shareMiniProgram(String url, String miniId, String path, String title, Bitmap thumbBmp) {
        WXManager manager = WXManager.INSTANCE;
        manager.ensureInitialized();
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = url;
        if (AppSettings.instance.isHostDebug()) {
            miniProgramObject.miniprogramType = 2;
        } else {
            miniProgramObject.miniprogramType = 0;
        }
        miniProgramObject.userName = miniId;
        miniProgramObject.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgramObject);
        message.title = title;
        // The thumbnail is shrunk until its PNG fits in 131072 bytes (128 KiB), and
        // compressToLimit recycles thumbBmp.
        message.thumbData = BitmapUtils.compressToLimit(thumbBmp, 131072, Bitmap.CompressFormat.PNG);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("miniProgram");
        req.message = message;
        // Mini program cards always go to a chat; this method takes no timeline flag.
        req.scene = 0;
        IWXAPI api = manager.getApi();
        if (api != null) {
            api.sendReq(req);
        }
    }

    public final void shareText(String text, boolean shareToTimeline) {
        WXManager manager = WXManager.INSTANCE;
        manager.ensureInitialized();
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        // The text doubles as the message description.
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("text");
        req.message = message;
        req.scene = toScene(shareToTimeline);
        IWXAPI api = manager.getApi();
        if (api != null) {
            api.sendReq(req);
        }
    }

    public final void shareWebpage(String url, String title, String description, Bitmap thumbBmp, boolean shareToTimeline) {
        WXManager manager = WXManager.INSTANCE;
        manager.ensureInitialized();
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = description;
        // Web page thumbnails get a tighter cap of 32768 bytes (32 KiB) than mini program cards.
        message.thumbData = BitmapUtils.compressToLimit(thumbBmp, 32768, Bitmap.CompressFormat.PNG);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("webpage");
        req.message = message;
        req.scene = toScene(shareToTimeline);
        IWXAPI api = manager.getApi();
        if (api != null) {
            api.sendReq(req);
        }
    }
}
