package selvalix.sharedbetweenbuildsourceandproject;

public final class R {

    private R(){}
}
