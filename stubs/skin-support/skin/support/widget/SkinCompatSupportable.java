// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
