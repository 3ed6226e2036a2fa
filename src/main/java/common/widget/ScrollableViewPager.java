/*
 * Pager whose scrollTo runs only when no interceptor is set or when the interceptor's intercept()
 * returns true; a false result drops that scroll.
 */
package common.widget;

public class ScrollableViewPager extends WrapHeightViewPager {

    private ScrollInterceptor scrollInterceptor;

    public void setOnScrollToListener(ScrollInterceptor interceptor) {
        this.scrollInterceptor = interceptor;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollInterceptor == null || scrollInterceptor.intercept()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Protected constructor that passes null to the parent.
     */
    protected ScrollableViewPager() {
        super(null);
    }

    public interface ScrollInterceptor{
        boolean intercept();
    }

}
