package com.evnotor.ubk.sdk.config;

/**
 * Every URL here is built once, when the class is first loaded. Later changes to
 * ServerConfig.serverUrl do not reach them.
 */
public class ImageUrls {

    // 图片Url 前缀
    private static final String imageBaseUrl = ServerConfig.serverUrl + "/ubk/images/";

    public static final String closeIcon = imageBaseUrl + "close120.png";
    public static final String loadingBg = imageBaseUrl + "btn_loading_bg.png";
    public static final String runBg = imageBaseUrl + "btn_run_bg.png";
    public static final String downloadBg = imageBaseUrl + "btn_download_bg.png";
    public static final String quitBg = imageBaseUrl + "btn_quit_bg.png";
    public static final String installIcon = imageBaseUrl + "icon_install.png";
    public static final String wifiIcon = imageBaseUrl + "icon_iswifi.png";

    public static final String noNetworkImage = imageBaseUrl + "no_network.png";
    public static final String downloadIcon = imageBaseUrl + "iconfont_download.png"; // 下载图片

    public static final String winBar = imageBaseUrl + "win_bar.png"; // 标题
    public static final String guessLikeImage = imageBaseUrl + "guess_u_like.png"; // 猜你喜欢

    /**
     * 应用推荐的关闭图片
     */
    public static final String recommendCloseImage = ServerConfig.serverUrl + "/ubk/recommend/images/close.png";

    public static final String closeButtonHalf = imageBaseUrl + "close_button_half.png";

    public static final String halfBottomImage = imageBaseUrl + "half_bottom.jpg";

    public static final String halfMainImage = imageBaseUrl + "half_main.jpg";
}
