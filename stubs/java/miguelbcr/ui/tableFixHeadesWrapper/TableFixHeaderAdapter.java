// Stand-in for the TableFixHeaders adapter wrapper library (not served by the registry).
package miguelbcr.ui.tableFixHeadesWrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed table adapter: a first header item, one header item per column and one item per row for
 * the first column, the body and the sections. Cells are inflated by the subclass, bound by their
 * binder with (item, row, column) and report taps to the ClickListener of their kind with the same
 * coordinates; the header row is row -1 and the first column is column -1.
 */
public abstract class TableFixHeaderAdapter<TFH, VFH extends View & TableFixHeaderAdapter.FirstHeaderBinder<TFH>,
        TH, VH extends View & TableFixHeaderAdapter.HeaderBinder<TH>,
        TB, VFB extends View & TableFixHeaderAdapter.FirstBodyBinder<TB>,
        VB extends View & TableFixHeaderAdapter.BodyBinder<TB>,
        VS extends View & TableFixHeaderAdapter.SectionBinder<TB>> extends BaseTableAdapter {

    private static final int FIRST_HEADER = 0, HEADER = 1, FIRST_BODY = 2, BODY = 3, SECTION = 4;

    protected final Context context;
    private TFH firstHeader;
    private List<TH> header = new ArrayList<>();
    private List<TB> firstBody = new ArrayList<>(), body = new ArrayList<>(), section = new ArrayList<>();
    private ClickListener<TFH, VFH> clickListenerFirstHeader;
    private ClickListener<TH, VH> clickListenerHeader;
    private ClickListener<TB, VB> clickListenerBody;

    public TableFixHeaderAdapter(Context context) {
        this.context = context;
    }

    public interface FirstHeaderBinder<T> {
        void bindFirstHeader(T item);
    }

    public interface HeaderBinder<T> {
        void bindHeader(T item, int column);
    }

    public interface FirstBodyBinder<T> {
        void bindFirstBody(T item, int row);
    }

    public interface BodyBinder<T> {
        void bindBody(T item, int row, int column);
    }

    public interface SectionBinder<T> {
        void bindSection(T item, int row, int column);
    }

    public interface ClickListener<T, V> {
        void onClickItem(T item, V view, int row, int column);
    }

    protected abstract VFH inflateFirstHeader();

    protected abstract VH inflateHeader();

    protected abstract VFB inflateFirstBody();

    protected abstract VB inflateBody();

    protected abstract VS inflateSection();

    /** First entry for the first column, then one per column. */
    protected abstract List<Integer> getHeaderWidths();

    protected abstract int getHeaderHeight();

    protected abstract int getSectionHeight();

    protected abstract int getBodyHeight();

    protected abstract boolean isSection(List<TB> items, int row);

    public void setFirstHeader(TFH firstHeader) {
        this.firstHeader = firstHeader;
    }

    public void setHeader(List<TH> header) {
        this.header = header;
    }

    public void setFirstBody(List<TB> firstBody) {
        this.firstBody = firstBody;
    }

    public void setBody(List<TB> body) {
        this.body = body;
    }

    public void setSection(List<TB> section) {
        this.section = section;
    }

    public void setClickListenerFirstHeader(ClickListener<TFH, VFH> listener) {
        clickListenerFirstHeader = listener;
    }

    public void setClickListenerHeader(ClickListener<TH, VH> listener) {
        clickListenerHeader = listener;
    }

    public void setClickListenerBody(ClickListener<TB, VB> listener) {
        clickListenerBody = listener;
    }

    @Override
    public int getRowCount() {
        return body.size();
    }

    @Override
    public int getColumnCount() {
        return header.size();
    }

    @Override
    public int getWidth(int column) {
        return getHeaderWidths().get(column + 1);
    }

    @Override
    public int getHeight(int row) {
        if (row < 0) return getHeaderHeight();
        return isSection(section, row) ? getSectionHeight() : getBodyHeight();
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (row < 0) return column < 0 ? FIRST_HEADER : HEADER;
        if (isSection(section, row)) return SECTION;
        return column < 0 ? FIRST_BODY : BODY;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        switch (getItemViewType(row, column)) {
            case FIRST_HEADER:
                VFH firstHeaderView = convertView != null ? (VFH) convertView : inflateFirstHeader();
                firstHeaderView.bindFirstHeader(firstHeader);
                return listen(firstHeaderView, clickListenerFirstHeader, firstHeader, row, column);
            case HEADER:
                VH headerView = convertView != null ? (VH) convertView : inflateHeader();
                headerView.bindHeader(header.get(column), column);
                return listen(headerView, clickListenerHeader, header.get(column), row, column);
            case SECTION:
                VS sectionView = convertView != null ? (VS) convertView : inflateSection();
                sectionView.bindSection(section.get(row), row, column);
                return listen(sectionView, null, section.get(row), row, column);
            case FIRST_BODY:
                VFB firstBodyView = convertView != null ? (VFB) convertView : inflateFirstBody();
                firstBodyView.bindFirstBody(firstBody.get(row), row);
                return listen(firstBodyView, null, firstBody.get(row), row, column);
            default:
                VB bodyView = convertView != null ? (VB) convertView : inflateBody();
                bodyView.bindBody(body.get(row), row, column);
                return listen(bodyView, clickListenerBody, body.get(row), row, column);
        }
    }

    private <T, V extends View> View listen(final V view, final ClickListener<T, V> listener, final T item,
                                            final int row, final int column) {
        if (listener == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(item, view, row, column);
                }
            });
        }
        return view;
    }
}
