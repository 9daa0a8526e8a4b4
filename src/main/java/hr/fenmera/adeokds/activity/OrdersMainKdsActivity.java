/*
 * Shows kitchen orders as a grid of cells, one per order, each with its items, user name, receipt
 * number, a waiting-time counter and, for finalized or canceled orders, a ready button. onCreate
 * and the refresh-all event rebuild the whole grid from the KDS manager's database list. The
 * single-order event replaces only that order's cell, or redraws the grid when the order has no
 * cell yet. Each cell's timer is kept in countDownTimers by integration id, so redraws,
 * replacements, deletions and onDestroy can cancel the timers of cells that leave the screen.
 * Pressing ready passes the order to the KDS manager and then reports completion to XVisio on the
 * executor.
 */
package hr.fenmera.adeokds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.events.KdsDeactivatedEvent;
import hr.fenmera.adeokds.events.RefreshAllOrdersScreenEvent;
import hr.fenmera.adeokds.events.RefreshSingleOrderOnScreenEvent;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.xvisio.IXVisioServiceClient;
import hr.fenmera.adeokds.integration.restful.client.xvisio.model.OrderCompleteRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderState;
import hr.fenmera.adeokds.util.LoggingUtil;
import hr.fenmera.adeokds.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersMainKdsActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "OrdersActivity";

    /**
     * Each child is a TableRow whose first child is a LinearLayout holding one order cell per
     * column, and each cell's tag is its order's integration id.
     */
    private TableLayout ordersTableLayout;
    // the waiting-time timer of each cell on screen, by order integration id
    private final Map<String, CountDownTimer> countDownTimers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders_main_kds);
        ordersTableLayout = findViewById(R.id.orders_table_layout);
        // The order of this list is the order of the cells, filled row by row from the top left.
        List<OrderEntity> orderListFromDb =   getApp().getKdsManager().reloadOrderListFromDb();
        drawTableLayout(orderListFromDb);
    }

    @Override
    protected void onDestroy() {
        cancelCountDownTimers();
        super.onDestroy();
    }

    /**
     * All three handlers run on the main thread because they change views or start an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSingleOrderOnScreenEvent event) {
        updateOrderInOrderTableLayout(event.order);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAllOrdersScreenEvent event) {
        drawTableLayout(getApp().getKdsManager().reloadOrderListFromDb());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KdsDeactivatedEvent event) {
        // Opens MainActivity but does not finish this activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Scans the rows and their cells in order and returns the flat index of the first cell whose
     * tag equals the id, or -1 if no cell matches. The index is row * columns + column, so with 4
     * columns the cell at row 1, column 2 gives 6.
     */
    public int fetchPositionOfOrderByIntegrationId(String integrationId) {
        for (int rowIndex = 0; rowIndex < ordersTableLayout.getChildCount(); rowIndex++) {
            TableRow rowIndexChild = (TableRow) ordersTableLayout.getChildAt(rowIndex);
            LinearLayout rowLayout = (LinearLayout) rowIndexChild.getChildAt(0);
            for (int columnIndex = 0; columnIndex < rowLayout.getChildCount(); columnIndex++) {
                LinearLayout layoutAtIndex = (LinearLayout) rowLayout.getChildAt(columnIndex);
                Object orderIntegrationId = layoutAtIndex.getTag();
                if (integrationId.equals(orderIntegrationId)) {
                    return rowIndex * getApp().getBasicData().getKdsNumberOfColumns() + columnIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds the grid from scratch: old cells and their timers are dropped, and only as many
     * orders as fit into the configured rows times columns are shown, taken from the front of the
     * list.
     */
    private void drawTableLayout(List<OrderEntity> orderList) {
        // the removed cells' timers stop with them
        cancelCountDownTimers();
        ordersTableLayout.removeAllViews();

        int numberOfColumn = getApp().getBasicData().getKdsNumberOfColumns();
        int maxNumberOfRows = getApp().getBasicData().getKdsMaxNumberOfRows();

        // With 3 rows and 4 columns at most 12 cells fit, so 15 orders shrink to the first 12 and
        // 10 orders are all kept. Copying also detaches the list from the caller's list and its
        // sub-list view.
        if (orderList.size() <= maxNumberOfRows * numberOfColumn) {
            orderList = new LinkedList<>(orderList);
        } else {
            orderList = new LinkedList<>(orderList.subList(0, maxNumberOfRows * numberOfColumn));
        }
        // For example 10 orders in 4 columns need 3 rows, and the last row holds only 2 cells.
        int rowsInTable = getNeededNumberOfRowInTable(orderList.size());

        for (int tableLayoutRowIndex = 0; tableLayoutRowIndex < rowsInTable; tableLayoutRowIndex++) {
            TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.order_tablerow_layout, null);
            LinearLayout linearLayout = (LinearLayout) row.getChildAt(0);
            // The weight sum equals the column count and each cell has weight 1, so the cells of a
            // short last row keep the same width as cells in full rows.
            linearLayout.setWeightSum(numberOfColumn);

            // Covers this row's slice of the list, from row * columns up to the next row's start,
            // and stops early at the end of the list.
            for (int i = tableLayoutRowIndex * numberOfColumn; i < (tableLayoutRowIndex * numberOfColumn + numberOfColumn) && i < orderList.size(); i++) {
                OrderEntity order = orderList.get(i);

                LinearLayout orderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_layout, null);
                orderLayout.setWeightSum(1);
                createOrderLayout(orderLayout, order);

                ViewGroup.LayoutParams orderRowLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                linearLayout.addView(orderLayout, orderRowLayoutParams);
            }

            // A height of 0 with weight 1 makes all rows share the table's height equally.
            TableLayout.LayoutParams orderTableRowLayoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            ordersTableLayout.addView(row, orderTableRowLayoutParams);
        }
    }

    /**
     * Fills one cell from the order, wires its listeners by order state, then starts its
     * waiting-time timer and registers it under the order's integration id.
     */
    private void createOrderLayout(LinearLayout orderLayout, OrderEntity order) {
        final TextView orderPosCode = orderLayout.findViewById(R.id.order_pos_code_text_view);
        TextView orderPosUserFullName = orderLayout.findViewById(R.id.order_pos_user_full_name);
        TextView orderReceiptNumber = orderLayout.findViewById(R.id.order_receipt_number);
        ListView listViewOrderItemRow = orderLayout.findViewById(R.id.list_view_order_item_row);
        TextView orderWaitingTimeTextView = orderLayout.findViewById(R.id.order_waiting_time_text_view);
        Button readyButton = orderLayout.findViewById(R.id.order_ready_button);

        // fetchPositionOfOrderByIntegrationId finds the cell by this tag.
        orderLayout.setTag(order.getIntegrationId());

        // The print remark is also the value sent to XVisio as the order number when ready is
        // pressed.
        orderPosCode.setText(order.getPrintRemark() == null ? " " : order.getPrintRemark());
        orderPosUserFullName.setText(getPosUserDisplayName(order) + " ");

        List<OrderItemEntity> orderItemEntityList = order.getOrderItemEntityList();
        // The adapter gets its own list, but the item objects are the order's own, so the state
        // changes below affect the entities themselves.
        List<OrderItemEntity> orderItemForAdapterEntityList = new ArrayList<>(orderItemEntityList);

        // Only drafted orders can be deleted by a long press, and only finalized and canceled
        // orders have their ready button made visible here.
        if (order.getOrderState() == OrderState.DRAFTED) {
            orderLayout.setOnLongClickListener(v -> {
                removeOrder(orderLayout, order);
                return true;
            });
            // The item rows get the same long-press handler, so a long press on the list also asks
            // to delete the order.
            listViewOrderItemRow.setOnItemLongClickListener((parent, view, position, id) -> {
                removeOrder(orderLayout, order);
                return true;
            });
        } else if (order.getOrderState() == OrderState.FINALIZED) {
            readyButton.setVisibility(View.VISIBLE);
        } else if (order.getOrderState() == OrderState.CANCELED) {
            // a canceled order shows all of its items as removed
            for (OrderItemEntity orderItem : orderItemForAdapterEntityList) {
                if (orderItem.getOrderItemState() != OrderItemState.REMOVED) {
                    orderItem.setOrderItemState(OrderItemState.REMOVED);
                }
            }

            readyButton.setVisibility(View.VISIBLE);
        }

        OrderItemAdapter adapter = new OrderItemAdapter(getBaseContext(), R.layout.orderitem_layout, orderItemForAdapterEntityList);
        listViewOrderItemRow.setAdapter(adapter);
        orderReceiptNumber.setText(order.getReceiptNumber());
        readyButton.setTag(order.getIntegrationId());
        // The button tag carries the integration id to the handler.
        readyButton.setOnClickListener(v -> {
            String orderIntegrationId = (String) v.getTag();
            try {
                // XVisio is told only if the KDS manager accepts the order; when this throws, the
                // error is logged and nothing is sent.
                getApp().getKdsManager().orderReady(orderIntegrationId);

                Runnable sendOrderToXvisioTask = () -> sendOrderCompleteToXVisio(getApp().getxVisioServiceClient(), order.getPrintRemark());
                // The XVisio call runs on the app's executor, off the main thread.
                getApp().getExecutorService().execute(sendOrderToXvisioTask);

            } catch (AdeoKDSException e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
            }

        });

        // The timer ticks every 30 s over 2,000,000 ms (about 33 minutes). onFinish restarts it,
        // so the waiting time keeps updating until the timer is cancelled with its cell.
        OrderCountDownTimer countDownTimer = new OrderCountDownTimer(2000000, 30000, order.getCreationDateTime(),orderWaitingTimeTextView);
        countDownTimer.start();
        // the cell this one replaces stops ticking
        CountDownTimer replacedCountDownTimer = countDownTimers.put(order.getIntegrationId(), countDownTimer);
        if (replacedCountDownTimer != null) {
            replacedCountDownTimer.cancel();
        }
    }

    /**
     * Cancels and forgets every registered timer; used before a full redraw and when the activity
     * is destroyed.
     */
    private void cancelCountDownTimers() {
        for (CountDownTimer countDownTimer : countDownTimers.values()) {
            countDownTimer.cancel();
        }
        countDownTimers.clear();
    }

    /**
     * Builds a fresh cell for the order and puts it where the order's old cell was, leaving all
     * other cells as they are.
     */
    public void updateOrderInOrderTableLayout(OrderEntity order) {

        int numberOfColumns = getApp().getBasicData().getKdsNumberOfColumns();
        LinearLayout orderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_layout, null);

        int orderPositionInTableLayout = fetchPositionOfOrderByIntegrationId(order.getIntegrationId());
        if (orderPositionInTableLayout == -1) {
            // An order without a cell has none to replace, so the grid is drawn again.
            drawTableLayout(getApp().getKdsManager().reloadOrderListFromDb());
            return;
        }
        // Turns the flat index back into a position: with 4 columns, index 6 gives row 1 and
        // column 6 - 4 = 2.
        int posRow = orderPositionInTableLayout / numberOfColumns;
        int posColumn = orderPositionInTableLayout - posRow * numberOfColumns;

        TableRow tableRow = (TableRow) ordersTableLayout.getChildAt(posRow);
        LinearLayout rowLayout = (LinearLayout) tableRow.getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) rowLayout.getChildAt(posColumn);

        // The old cell's timer is cancelled in createOrderLayout, when the new timer replaces it
        // in the map.
        rowLayout.removeView(linearLayout);
        orderLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        createOrderLayout(orderLayout, order);
        rowLayout.addView(orderLayout, posColumn);

    }

    /**
     * Asks for confirmation first; only if the KDS manager deletes the order does its cell leave
     * the screen, otherwise a toast reports the failure. Cells in later rows do not move up until
     * the grid is drawn again.
     */
    public void removeOrder(View orderLayout, OrderEntity order) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.msg_delete_one_order_title))
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    if (!(getApp().getKdsManager().deleteOrder(order))) {
                        Toast.makeText(this, getString(R.string.msg_clean_all_orders_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        ViewGroup viewGroup = (ViewGroup) orderLayout.getParent();
                        viewGroup.removeView(orderLayout);
                        // Stops the deleted cell's timer so it no longer updates a detached view.
                        countDownTimers.remove(order.getIntegrationId()).cancel();
                    }
                })

                .setNegativeButton(getString(R.string.cancel), (dialog, id) ->
                        dialog.dismiss());

        builder.show();
    }

    /**
     * Rounds up the division: 0 orders need 0 rows, 8 orders in 4 columns need 2 rows, 9 need 3.
     */
    public int getNeededNumberOfRowInTable(int orderItemListSize) {
        int numberOfColumns = getApp().getBasicData().getKdsNumberOfColumns();
        int numberOfRows;
        if ((orderItemListSize % numberOfColumns) == 0) {
            numberOfRows = orderItemListSize / numberOfColumns;
        } else {
            numberOfRows = (orderItemListSize / numberOfColumns) + 1;
        }

        return numberOfRows;
    }

    /**
     * Picks the name by the configured display name type; NONE leaves the empty string, and the
     * caller appends a space.
     */
    private String getPosUserDisplayName(OrderEntity order) {
        String displayName = "";
        switch (getApp().getBasicData().getDisplayNameType()) {

            case FIRST_NAME:
                displayName = order.getPosUserFirstName();
                break;
            case LAST_NAME:
                displayName = order.getPosUserLastName();
                break;
            case USERNAME:
                displayName = order.getPosUserUsername();
                break;
            case FIRST_AND_LAST:
                displayName = String.format("%s %s", order.getPosUserFirstName(), order.getPosUserLastName());
                break;
            case NONE:
                break;
        }
        return displayName;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Makes at most two attempts and stops after the first reply whose status is "success", in any
     * letter case. A failed call, an exception or a remark that is not an integer (for example
     * null) counts as one attempt and is logged.
     */
    private static void sendOrderCompleteToXVisio(IXVisioServiceClient xVisioServiceClient, String orderNumber) {

        int numberOfTries = 0;

        while (numberOfTries != 2) {
            try {
                if (xVisioServiceClient.orderComplete(new OrderCompleteRequest(Integer.parseInt(orderNumber)))
                        .getStatus().equalsIgnoreCase("success")) {
                    break;
                }
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
            numberOfTries++;
        }

    }

    /**
     * Uses the countdown only as a repeating 30-second tick: the remaining time is ignored, and
     * each tick shows the time elapsed since the order was created.
     */
    private class OrderCountDownTimer extends CountDownTimer {
        private final Date creationDateTime;
        private final TextView orderWaitingTimeTextView;

        public OrderCountDownTimer(long millisInFuture, long countDownInterval, Date creationDateTime, TextView orderWaitingTimeTextView) {
            super(millisInFuture, countDownInterval);
            this.creationDateTime = creationDateTime;
            this.orderWaitingTimeTextView = orderWaitingTimeTextView;
        }

        @Override
        public void onTick(long l) {

            Date now = new Date();

            long diff = now.getTime() - this.creationDateTime.getTime();
            // For example 125,000 ms elapsed gives 125 s, shown as "2m 5s".
            long seconds = diff / 1000;

            long minutes = seconds / 60;
            seconds = seconds % 60;

            String waitingTime = String.format("%dm %ds", minutes, seconds);
            orderWaitingTimeTextView.setText(waitingTime);

        }

        @Override
        public void onFinish() {
            // Restarting from onFinish keeps the ticks going until the timer is cancelled.
            this.start();
        }
    }

    /**
     * Draws one row per order item: its name, its note with each ';' part on its own line, its
     * quantity and colours that depend on the item state.
     */
    private class OrderItemAdapter extends ArrayAdapter<OrderItemEntity> {

        private final List<OrderItemEntity> orderItemEntityList;

        /**
         * Constructor
         *
         * @param context             The current context.
         * @param resource            The resource ID for the layout file of a list row.
         * @param orderItemEntityList The order items to show.
         */
        public OrderItemAdapter(@NonNull Context context, int resource, @NonNull List<OrderItemEntity> orderItemEntityList) {
            super(context, resource, orderItemEntityList);

            this.orderItemEntityList = orderItemEntityList;

        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;

            // Rows are recycled, so every branch below sets or resets each value it touches.
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.orderitem_layout, parent, false);
            }

            if (this.orderItemEntityList != null) {
                OrderItemEntity orderItem = this.orderItemEntityList.get(position);
                TextView orderItemName = listItem.findViewById(R.id.order_item_name);
                TextView orderItemNote = listItem.findViewById(R.id.order_item_note);
                TextView orderItemQty = listItem.findViewById(R.id.order_item_qty);
                RelativeLayout orderItemRelativeLayout = listItem.findViewById(R.id.order_item_relative_layout);

                orderItemName.setText(orderItem.getName());
                if (!StringUtils.isNullOrEmpty(orderItem.getNote())) {
                    orderItemNote.setText(orderItem.getNote().replaceAll(";", System.getProperty("line.separator")));
                } else {
                    // a recycled row may still show the previous item's note
                    orderItemNote.setText("");
                }
                // The quantity is rounded to a whole number, so 2.0 shows as "2x".
                orderItemQty.setText(Math.round(orderItem.getQty()) + "x");

                // Colours change only for items whose state is at least CHANGED. The background is
                // then chosen by the item state.
                if (orderItem.getState() >= OrderItemState.CHANGED.getId()) {

                    orderItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));
                    orderItemNote.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));
                    orderItemQty.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));

                    if (orderItem.getOrderItemState() == OrderItemState.CHANGED) {
                        orderItemRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit));
                    } else if (orderItem.getOrderItemState() == OrderItemState.REMOVED) {
                        orderItemRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orderitem_deleted));
                    } else if (orderItem.getOrderItemState() == OrderItemState.READY_ON_SLAVE_KDS) {
                        orderItemRelativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orderitem_ready));
                    }
                } else {
                    // a recycled row may still show the previous item's colours
                    orderItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemNote.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemQty.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemRelativeLayout.setBackground(null);
                }
            }

            return listItem;
        }
    }

}
