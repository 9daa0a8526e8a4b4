/*
 * Shows this kitchen display's orders as a grid of cards and keeps the grid in step with the
 * orders the KDS manager holds. onCreate and RefreshAllOrdersScreenEvent reload the order list
 * from the database and rebuild the whole grid. RefreshSingleOrderOnScreenEvent swaps in a new
 * card for one order at that order's place in the grid. Each card lists only the items meant for
 * this KDS type and runs its own waiting-time timer, and its actions depend on the order state:
 * drafted orders can be deleted with a long press, while finalized and canceled orders show a
 * ready button. The ready button sends an update to the main KDS on a background executor and also
 * marks the order ready locally. Cards are found again through view tags that hold order
 * integration ids, and their timers sit in a map keyed by the same ids.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.events.KdsDeactivatedEvent;
import hr.fenmera.adeokds.events.RefreshAllOrdersScreenEvent;
import hr.fenmera.adeokds.events.RefreshSingleOrderOnScreenEvent;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.mainkds.IMainKdsClient;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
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

/**
 * The grid's columns and maximum rows come from the app's basic data. A card's position is never
 * stored; it is read back from the view tree, from the row index and the card's index within that
 * row.
 */
public class OrdersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when the ready-button action fails and when the main-KDS update fails for good.
     */
    public static final String TAG = "OrdersActivity";

    private TableLayout ordersTableLayout;
    /**
     * KDS type of this device, read once in onCreate; only order items whose KDS type matches it,
     * ignoring case, are shown on cards.
     */
    private String kdsTypeIntegrationId;
    // the waiting-time timer of each card on screen, by order integration id
    private final Map<String, CountDownTimer> orderCountDownTimers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // This must be read before the first draw, since createOrderLayout filters items by it.
        kdsTypeIntegrationId = getApp().getBasicData().getKdsTypeIntegrationId();

        ordersTableLayout = findViewById(R.id.orders_table_layout);
        drawTableLayout(getApp().getKdsManager().reloadOrderListFromDb());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timers here keeps them from updating the cards' text views once the
        // activity is destroyed.
        cancelOrderCountDownTimers();
        super.onDestroy();
    }

    /**
     * EventBus delivers these events on the main thread, which the view changes they trigger need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSingleOrderOnScreenEvent refreshSingleOrderOnScreenEvent) {
        updateOrderInOrderTableLayout(refreshSingleOrderOnScreenEvent.order);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAllOrdersScreenEvent refreshAllOrdersScreenEvent) {
        drawTableLayout(getApp().getKdsManager().reloadOrderListFromDb());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KdsDeactivatedEvent kdsDeactivatedEvent) {
        // Opens MainActivity when this KDS is deactivated; this activity is not finished here.
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * metoda vraca poziciju narudzbe u ostavrenoj gridnoj prezentaciji
     *
     * @param orderIntegrationId id narudzbe
     * @return pozicija
     */
    public int fetchPositionOfOrderByIntegrationId(String orderIntegrationId) {
        // Scans the rows top to bottom and each row's cards left to right, matching the tag set in
        // createOrderLayout. Row 1, slot 2 with 3 columns gives 1 * 3 + 2 = 5, and -1 means no
        // card holds that id.
        for (int row = 0; row < ordersTableLayout.getChildCount(); row++) {
            TableRow tableRow = (TableRow) ordersTableLayout.getChildAt(row);
            LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(0);
            for (int col = 0; col < linearLayout.getChildCount(); col++) {
                LinearLayout orderLayout = (LinearLayout) linearLayout.getChildAt(col);
                if (orderIntegrationId.equals(orderLayout.getTag())) {
                    return (row * getApp().getBasicData().getKdsNumberOfColumns()) + col;
                }

            }
        }
        return -1;
    }


    private void drawTableLayout(List<OrderEntity> newOrderEntityList) {
        // The grid is rebuilt from scratch on every full refresh, so each card, with its own
        // timer, is created again and the old cards' timers are cancelled.
        cancelOrderCountDownTimers();
        ordersTableLayout.removeAllViews();

        // The product of columns and maximum rows is how many cards the screen can hold.
        final int kdsNumberOfColumns = getApp().getBasicData().getKdsNumberOfColumns();
        final int kdsMaxNumberOfRows = getApp().getBasicData().getKdsMaxNumberOfRows();

        final List<OrderEntity> orderEntityList;
        int listSize = newOrderEntityList.size();
        // Only the first columns * rows orders are drawn. With 3 columns, 2 rows and 8 orders,
        // orders 0 to 5 get cards, and the last 2 wait until a later redraw leaves room for them.
        if (listSize <= kdsNumberOfColumns * kdsMaxNumberOfRows) {
            orderEntityList = new LinkedList<>(newOrderEntityList);
        } else {
            orderEntityList = new LinkedList<>(newOrderEntityList.subList(0, kdsNumberOfColumns * kdsMaxNumberOfRows));
        }

        final int neededNumberOfRowInTable = getNeededNumberOfRowInTable(orderEntityList.size());

        for (int i = 0; i < neededNumberOfRowInTable; i++) {
            TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.order_tablerow_layout, null);
            LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(0);
            // The weight sum is the full column count even on a partly filled last row. With 3
            // columns, a row holding 1 card gives it a third of the width, the same as a card in a
            // full row.
            linearLayout.setWeightSum(kdsNumberOfColumns);

            // j runs over the list indices that belong to row i. With 3 columns, row 1 covers 3, 4
            // and 5, and indices past the end of the list are skipped.
            for (int j = i * kdsNumberOfColumns; j < (i * kdsNumberOfColumns) + kdsNumberOfColumns; j++) {
                if (j < orderEntityList.size()) {
                    final OrderEntity orderEntity = orderEntityList.get(j);

                    LinearLayout orderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_layout, null);
                    orderLayout.setWeightSum(1);
                    createOrderLayout(orderLayout, orderEntity);

                    // Width 0 with weight 1 lets the weight alone decide the width.
                    LinearLayout.LayoutParams orderLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    orderLayoutParam.weight = 1;
                    linearLayout.addView(orderLayout, orderLayoutParam);
                }
            }
            // Each row gets height 0 and weight 1, so all rows share the table height equally.
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0);
            tableRowParams.weight = 1;
            ordersTableLayout.addView(tableRow, tableRowParams);
        }
    }

    private void createOrderLayout(LinearLayout orderLayout, final OrderEntity orderEntity) {

        TextView orderPosCodeTextView = orderLayout.findViewById(R.id.order_pos_code_text_view);
        TextView orderPosUserFullNameTextView = orderLayout.findViewById(R.id.order_pos_user_full_name);
        TextView orderReceiptNumber = orderLayout.findViewById(R.id.order_receipt_number);
        ListView listView = orderLayout.findViewById(R.id.list_view_order_item_row);
        TextView orderWaitingTimeTextView = orderLayout.findViewById(R.id.order_waiting_time_text_view);
        Button orderReadyButton = orderLayout.findViewById(R.id.order_ready_button);

        // The tag lets fetchPositionOfOrderByIntegrationId find this card later.
        orderLayout.setTag(orderEntity.getIntegrationId());

        String posCode = orderEntity.getPrintRemark();
        // A null print remark shows as a single space.
        orderPosCodeTextView.setText(posCode == null ? " " : posCode);
        orderPosUserFullNameTextView.setText(getPosUserDisplayName(orderEntity) + " ");

        List<OrderItemEntity> orderItemEntityList = orderEntity.getOrderItemEntityList();
        // Items whose KDS type differs from this device's, ignoring case, are left off the card.
        final List<OrderItemEntity> orderItemEntityListForCurrentKDS = new ArrayList<>();
        for (OrderItemEntity orderItemEntity : orderItemEntityList) {
            if (StringUtils.equalsIgnoreCase(orderItemEntity.getKdsTypeIntegrationId(), kdsTypeIntegrationId)) {
                orderItemEntityListForCurrentKDS.add(orderItemEntity);
            }
        }

        // A drafted order can be removed by a long press on the card or on any item row, and both
        // go through removeOrder's confirmation. Finalized and canceled orders make the ready
        // button visible instead.
        if (orderEntity.getOrderState() == OrderState.DRAFTED) {
            orderLayout.setOnLongClickListener(v -> {
                removeOrder(orderLayout, orderEntity);
                return true;
            });

            listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
                removeOrder(orderLayout, orderEntity);
                return true;
            });
        } else if (orderEntity.getOrderState() == OrderState.FINALIZED) {
            orderReadyButton.setVisibility(View.VISIBLE);
        } else if (orderEntity.getOrderState() == OrderState.CANCELED) {
            // Every item of a canceled order shown here is set to REMOVED before the adapter is
            // built, so each row is drawn with the removed background.
            for (OrderItemEntity orderItemEntity : orderItemEntityListForCurrentKDS) {
                if (orderItemEntity.getOrderItemState() != OrderItemState.REMOVED) {
                    orderItemEntity.setOrderItemState(OrderItemState.REMOVED);
                }
            }
            orderReadyButton.setVisibility(View.VISIBLE);
        }

        OrderItemAdapter orderItemAdapter = new OrderItemAdapter(getBaseContext(), R.layout.orderitem_layout,
                orderItemEntityListForCurrentKDS);
        listView.setAdapter(orderItemAdapter);

        orderReceiptNumber.setText(orderEntity.getReceiptNumber());
        // The button carries the order id as its tag, and the click handler reads it back from
        // there.
        orderReadyButton.setTag(orderEntity.getIntegrationId());
        orderReadyButton.setOnClickListener(v -> {
            String orderIntegrationId = (String) v.getTag();

            try {
                // The main-KDS update is handed to the app's executor and runs off the main
                // thread. orderReady runs straight away on the main thread, so the click does not
                // wait for the remote call.
                final Runnable updateMainKdsRunnable = () -> sendUpdateMainKdsOrder(getApp().getMainKdsClient(), orderEntity.getIntegrationId(), getApp().getBasicData().getKdsTypeIntegrationId());
                getApp().getExecutorService().execute(updateMainKdsRunnable);

                getApp().getKdsManager().orderReady(orderIntegrationId);
            } catch (AdeoKDSException e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
            }
        });

        // 2000000 ms is about 33 minutes, ticking every 30 s. onFinish restarts the timer, so it
        // keeps ticking until it is cancelled with its card.
        OrderCountDownTimer orderCountDownTimer = new OrderCountDownTimer(
                2000000L, 30000L, orderEntity.getCreationDateTime(), orderWaitingTimeTextView);
        orderCountDownTimer.start();
        // the card this one replaces stops ticking
        CountDownTimer replacedCountDownTimer = orderCountDownTimers.put(orderEntity.getIntegrationId(), orderCountDownTimer);
        if (replacedCountDownTimer != null) {
            replacedCountDownTimer.cancel();
        }
    }

    /**
     * Called before the grid is rebuilt and when the activity is destroyed, so no card timer
     * outlives its card.
     */
    private void cancelOrderCountDownTimers() {
        for (CountDownTimer orderCountDownTimer : orderCountDownTimers.values()) {
            orderCountDownTimer.cancel();
        }
        orderCountDownTimers.clear();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * metoda radi update narudzbe u orders_table_layout
     *
     * @param changedOrderEntity narudzba koja treba biti updejt
     */
    public void updateOrderInOrderTableLayout(final OrderEntity changedOrderEntity) {
        final int kdsNumberOfColumns = getApp().getBasicData().getKdsNumberOfColumns();

        // The new card is inflated before the lookup, so it goes unused when the order has no card
        // on screen.
        LinearLayout orderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_layout, null);

        int changedOrderPosition = fetchPositionOfOrderByIntegrationId(changedOrderEntity.getIntegrationId());
        if (changedOrderPosition == -1) {
            // An order that has no card is not replaced in place: the grid is drawn again.
            drawTableLayout(getApp().getKdsManager().reloadOrderListFromDb());
            return;
        }
        // This reverses fetchPositionOfOrderByIntegrationId. Position 5 with 3 columns gives row 5
        // / 3 = 1 and slot 5 - 1 * 3 = 2. The order must already be on screen for the row and slot
        // to exist; a missing one redraws the grid above.
        int tableRowNumber = changedOrderPosition / kdsNumberOfColumns;
        int orderNumberInTableRow = changedOrderPosition - tableRowNumber * kdsNumberOfColumns;

        TableRow tableRow = (TableRow) ordersTableLayout.getChildAt(tableRowNumber);
        LinearLayout linearLayoutWrapperForOrders = (LinearLayout) tableRow.getChildAt(0);

        LinearLayout oldLinearLayout = (LinearLayout) linearLayoutWrapperForOrders.getChildAt(orderNumberInTableRow);
        // The old card is removed and the new one added at the same index, which keeps the order
        // in its grid slot. createOrderLayout also cancels the old card's timer through the map.
        linearLayoutWrapperForOrders.removeView(oldLinearLayout);

        LinearLayout.LayoutParams orderLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        orderLayoutParam.weight = 1.0f;
        orderLayout.setLayoutParams(orderLayoutParam);
        createOrderLayout(orderLayout, changedOrderEntity);

        linearLayoutWrapperForOrders.addView(orderLayout, orderNumberInTableRow);
    }

    public void removeOrder(final View orderViewToBeDeleted, OrderEntity orderEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
        // Nothing is deleted until the user confirms; the negative button only dismisses the
        // dialog.
        builder.setMessage(getString(R.string.msg_delete_one_order_title))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // deleteOrder reports success. On false, the card stays on screen and a toast
                    // is shown.
                    boolean hasRemovedDraftedOrder = getApp().getKdsManager().deleteOrder(orderEntity);
                    if (!hasRemovedDraftedOrder) {
                        Toast.makeText(OrdersActivity.this, getString(R.string.msg_clean_all_orders_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the card is taken out of its row and its timer is stopped.
                        // The cards to its right in that row move left to fill the gap, and the
                        // rest of the grid is not redrawn.
                        ViewGroup linearLayoutParent = (ViewGroup) orderViewToBeDeleted.getParent();
                        linearLayoutParent.removeView(orderViewToBeDeleted);
                        orderCountDownTimers.remove(orderEntity.getIntegrationId()).cancel();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * metoda vraca broj potrebnih redova (table row) za prezentaciju zadanog broja narudzbi u orders_table_layout
     *
     * @param orderListSize velicina liste narudzbi
     * @return broj potrebnih redova
     */
    public int getNeededNumberOfRowInTable(int orderListSize) {
        int kdsNumberOfColumns = getApp().getBasicData().getKdsNumberOfColumns();
        // Rounds up: 7 orders with 3 columns give 7 / 3 = 2, plus 1 for the remainder, so 3 rows,
        // while 6 orders give exactly 2.
        return (orderListSize % kdsNumberOfColumns == 0 ? orderListSize / kdsNumberOfColumns : orderListSize / kdsNumberOfColumns + 1);
    }

    private String getPosUserDisplayName(OrderEntity orderEntity) {
        String posUserDisplayName;
        // The display name type from basic data picks which parts of the POS user's name are
        // shown. NONE shows nothing, and any value not listed throws.
        switch (getApp().getBasicData().getDisplayNameType()) {
            case FIRST_AND_LAST:
                posUserDisplayName = String.format("%s %s", orderEntity.getPosUserFirstName(), orderEntity.getPosUserLastName());
                break;
            case LAST_NAME:
                posUserDisplayName = orderEntity.getPosUserLastName();
                break;
            case FIRST_NAME:
                posUserDisplayName = orderEntity.getPosUserFirstName();
                break;
            case USERNAME:
                posUserDisplayName = orderEntity.getPosUserUsername();
                break;
            case NONE:
                posUserDisplayName = "";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        return posUserDisplayName;
    }

    /**
     * metoda koja priprema {@link UpdateMainKdsOrderRequest} i poziva metodu {@link IMainKdsClient#updateMainKdsOrder(UpdateMainKdsOrderRequest)}
     * za odredjenu narudzbu i kds; u slucaju greske pokusava jos jednom
     *
     * @param mainKdsClient          klijent pomocu kojega se salje zahtjev
     * @param orderIntegrationId     integrationId narudzbe
     * @param kdsTypeIntegrationId   integrationId kds-a
     */
    private static void sendUpdateMainKdsOrder(IMainKdsClient mainKdsClient, String orderIntegrationId, String kdsTypeIntegrationId) {
        // One request object is built and reused for each attempt.
        UpdateMainKdsOrderRequest updateMainKdsOrderRequest = new UpdateMainKdsOrderRequest(orderIntegrationId,
                kdsTypeIntegrationId);

        // The request is sent at most twice. After a first failure the loop tries once more, and
        // after a second failure the error is logged and the call gives up. Any exception counts
        // as a failure.
        int tryCounter = 0;
        while (true) {
            try {
                mainKdsClient.updateMainKdsOrder(updateMainKdsOrderRequest);
                break;
            } catch (Exception e) {
                tryCounter++;
                if (tryCounter == 2) {
                    LoggingUtil.e(TAG, e);
                    break;
                }
            }
        }
    }

    /**
     * Updates a card's waiting-time label with the time since the order was created, not with the
     * timer's own remaining time.
     */
    private class OrderCountDownTimer extends CountDownTimer {

        private final Date creationDateTime;
        private final TextView orderWaitingTimeTextView;

        public OrderCountDownTimer(long total, long intervalMillis, Date creationDateTime, TextView orderWaitingTimeTextView) {
            super(total, intervalMillis);
            this.creationDateTime = creationDateTime;
            this.orderWaitingTimeTextView = orderWaitingTimeTextView;
        }

        @Override
        public void onTick(long millisWaitUntilDone) {
            Date currentDate = new Date();
            // Elapsed seconds since creation: 754 s gives 754 / 60 = 12 minutes and 754 % 60 = 34
            // seconds, shown as 12m 34s.
            long nmbrOfSeconds = (currentDate.getTime() - this.creationDateTime.getTime()) / 1000;
            long minutes = nmbrOfSeconds / 60;
            long seconds = nmbrOfSeconds % 60;
            String elapsedTimeFormatted = String.format("%dm %ds", minutes, seconds);
            orderWaitingTimeTextView.setText(elapsedTimeFormatted);
        }

        @Override
        public void onFinish() {
            this.start();
        }
    }

    /**
     * Draws one row for each order item on a card, reusing recycled row views where the list
     * offers them.
     */
    private class OrderItemAdapter extends ArrayAdapter<OrderItemEntity> {

        private final List<OrderItemEntity> orderItemEntityList;

        public OrderItemAdapter(Context context, int resource, List<OrderItemEntity> orderItemEntityList) {
            super(context, resource, orderItemEntityList);
            this.orderItemEntityList = orderItemEntityList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row view is inflated only when there is no recycled one to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.orderitem_layout, parent, false);
            }

            if (this.orderItemEntityList != null) {

                OrderItemEntity orderItemEntity = this.orderItemEntityList.get(position);

                TextView orderItemName = convertView.findViewById(R.id.order_item_name);
                TextView orderItemNote = convertView.findViewById(R.id.order_item_note);
                TextView orderItemQty = convertView.findViewById(R.id.order_item_qty);
                RelativeLayout orderItemLayout = convertView.findViewById(R.id.order_item_relative_layout);

                orderItemName.setText(orderItemEntity.getName());

                if (!StringUtils.isNullOrEmpty(orderItemEntity.getNote())) {
                    // Semicolons in the note become line breaks, so a note of a;b shows on two
                    // lines.
                    String newLineSeparator = orderItemEntity.getNote().replaceAll(";", System.getProperty("line.separator"));
                    orderItemNote.setText(newLineSeparator);
                } else {
                    // a recycled row may still show the previous item's note
                    orderItemNote.setText("");
                }
                // The quantity is rounded to a whole number before the x, so 1.6 shows as 2x.
                orderItemQty.setText(Math.round(orderItemEntity.getQty()) + "x");

                // States whose id is at least CHANGED's get the edit text colour. Of these, only
                // CHANGED and REMOVED also get a background colour.
                if (orderItemEntity.getOrderItemState().getId() >= OrderItemState.CHANGED.getId()) {
                    orderItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));
                    orderItemNote.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));
                    orderItemQty.setTextColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit_color_text));

                    if (orderItemEntity.getOrderItemState() == OrderItemState.CHANGED) {
                        orderItemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orderitem_edit));
                    } else if (orderItemEntity.getOrderItemState() == OrderItemState.REMOVED) {
                        orderItemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orderitem_deleted));
                    }
                } else {
                    // a recycled row may still show the previous item's colours
                    orderItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemNote.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemQty.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text));
                    orderItemLayout.setBackground(null);
                }
            }
            return convertView;
        }
    }
}
