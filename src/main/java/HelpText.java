/**
 * The lines of the help and about pages.
 */
final class HelpText {
    static final String[] helpLines = {"游戏帮助", "按4键/6键 —— 左/右转弯", "按1键/3键 —— 左/右漂移", "按8键     —— 刹车", "按5键     —— 使用道具", "按*键     —— 氮气加速"};
    static final String[] aboutLines = {"关于游戏", "RACE", "3D 赛车", "版本 1.0"};
}
