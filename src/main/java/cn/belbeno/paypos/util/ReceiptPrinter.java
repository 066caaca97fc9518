/*
 * Prints three kinds of slips on a terminal printer: a receipt for a single charge or refund, a
 * receipt for a prefund order with its freeze totals, and a statistics slip with per-channel
 * counts and amounts for one date. Each constructor stores one data set and adds a setup step to
 * the matching Printer.Progress. The matching print method shows a toast and starts that progress.
 * Its doPrint lays out the slip, and onFinish reports success by toast or failure through
 * showMessage and errorText. Crashes and a failed start both end in the overridable onPrintCrash.
 * The instance shares the activity, copyName and one reused Toast across all of this.
 */
package cn.belbeno.paypos.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.codes.MoneyConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.StatisticalChargeInfo;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReceiptPrinter {

    /**
     * Which copy is printed, set by the charge and prefund constructors. The statistics
     * constructor leaves this default in place. Comparing it with "客户联" decides whether the
     * invoice QR code is printed and which toast follows a successful print.
     */
    String copyName = "商户联";
    String receiptLabel = "收款单";
    String refundLabel = "退款单";

    /**
     * Only the charge constructor sets this, and only the prefund constructor sets prefundOrder.
     * The matching doPrint dereferences its field without a null check, so each print method needs
     * the constructor that filled its data.
     */
    ChargeInfo chargeInfo;
    PrefundOrder prefundOrder;

    /**
     * Rows read by the statistics slip. A null or empty list skips its whole section, and that
     * section's totals stay zero.
     */
    List<StatisticalChargeInfo> payStatistics;

    List<StatisticalChargeInfo> refundStatistics;

    String statDate;

    /**
     * Nothing shown here assigns it. The null checks in onFinish therefore skip sending the
     * completion message unless a handler has been set.
     */
    private Handler handler;

    /**
     * Builds the charge or refund receipt. Most branches depend on the STATE string. It is
     * compared as text with "1", "4", "5" and "99", and also parsed as an int for the <= 9 and > 9
     * tests, so a non-numeric state throws NumberFormatException partway through the slip.
     */
    private Printer.Progress chargeProgress = new Printer.Progress(){
        @Override
        public void doPrint(Printer printer) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            // The preference default covers a missing key, and the check below also replaces a
            // stored empty string, so the title is never blank.
            String ticketTitle = sp.getString("sp_ticket_title", "示例收款");
            if("".equals(ticketTitle)){
                ticketTitle = "示例收款";
            }

            // One Format object is reused. The title is printed at 1x2 scale, and the same object
            // is then switched to 1x1 and set again for the rest of the slip.
            Printer.Format format = new Printer.Format();
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(ticketTitle + " ");
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            // A state that is neither paid nor refund prints no slip label, and the copy name
            // follows the title directly.
            if(PayHelper.isPaidStatus(chargeInfo.getSTATE())){
                printer.printText(receiptLabel + "  ");
            } else if(PayHelper.isRefundStatus(chargeInfo.getSTATE())){
                printer.printText(refundLabel + "  ");
            }
            printer.printText(copyName + "\n");
            printer.printText("------------------------------\n");
            printer.printText("商户编号："+ KApplication.getInstance().getUser().getCode() + "\n");
            printer.printText("终端编号："+ chargeInfo.getOP_IMEI() + "\n");
            String busiName = KApplication.getInstance().getUser().getBusiName();
            int totalLength = busiName.length();
            boolean isFirstLine = true;
            // 商户名称过长时分行打印
            while(totalLength > 0){
                // The result is used as the last index kept on the current line, so each pass
                // prints lastIndex + 1 characters and drops them from busiName. An empty name skips
                // the loop, so no name line prints. A null name throws at length() before anything
                // is wrapped.
                int lastIndex = TextUtil.truncateByWidth(busiName, 11.0);
                // Continuation lines are indented with ten spaces, roughly the width of the
                // five-character label, so the wrapped name lines up under the first part.
                if(isFirstLine){
                    printer.printText("商户名称："+ busiName.substring(0, lastIndex + 1) + "\n");
                    isFirstLine = false;
                } else {
                    printer.printText("          "+ busiName.substring(0, lastIndex + 1) + "\n");
                }
                busiName = busiName.substring(lastIndex+1);
                totalLength = busiName.length();
            }

            printer.printText("操作员号："+ chargeInfo.getOP_NAME() + "\n");
            printer.printText("------------------------------\n");

            printer.printText("交易渠道：" + PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()) + "\n");

            if(PayHelper.isRefundStatus(chargeInfo.getSTATE())){
                printer.printText("交易类型：退款\n");
            } else if(String.valueOf(4).equals(chargeInfo.getSTATE()) || String.valueOf(5).equals(chargeInfo.getSTATE())){
                printer.printText("交易类型：***" + PayHelper.getOrderStatusName(chargeInfo.getSTATE()) + "***\n");
            } else {
                printer.printText("交易类型："+ PayHelper.getOrderStatusName(chargeInfo.getSTATE()) + "\n");
            }
            printer.printText("日期/时间：");
            // State "99" prints the device's current time instead of the order's BEGIN_TIME.
            if(String.valueOf(99).equals(chargeInfo.getSTATE())){
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                printer.printText(formater.format(new Date())+ "\n");
            } else {
                printer.printText(chargeInfo.getBEGIN_TIME() + "\n");
            }

            // Only states up to 9, excluding "99", get the order number and the plain amount
            // label. State "99" and every state above 9 fall to the refund amount label.
            if(Integer.parseInt(chargeInfo.getSTATE()) <= 9 && !String.valueOf(99).equals(chargeInfo.getSTATE())){
                if(TextUtil.isNotBlank(chargeInfo.getOut_trade_no())){
                    printer.printText("订单号："+ chargeInfo.getOut_trade_no() + "\n");
                }
                printer.printText("金额："+"\n");
            } else {
                printer.printText("退款金额："+"\n");
            }
            // total_fee is parsed as a float and divided by 100. For example, "1250" prints as RMB
            // 12.5 and "100" prints as RMB 1.0.
            printer.printText("      RMB "+ Float.parseFloat(chargeInfo.getTotal_fee())/100 + "\n");

            if(!String.valueOf(99).equals(chargeInfo.getSTATE())){
                // Fund bill lines are skipped for state "99". The first bill gets the "其中:"
                // prefix, and later bills print bare, giving a single indented breakdown.
                if(chargeInfo.getTradeFundBills() != null){
                    for (int i = 0; i < chargeInfo.getTradeFundBills().size(); i++){
                        if(i == 0){
                            printer.printText("其中:" + chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                        } else {
                            printer.printText(chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                        }

                    }
                }
            }

            if(PayHelper.isRefundStatus(chargeInfo.getSTATE())){
                printer.printText("到账时间以支付渠道为准\n");
            }
            // The barcode source depends on the state. State "99" uses out_trade_no with an
            // original-order header. Other states above 9 use chargeOldCode. Lower states print
            // only a barcode, and only when out_trade_no is not blank.
            if(String.valueOf(99).equals(chargeInfo.getSTATE())){
                printer.printText("------------------------------\n");
                printer.printText("原订单号："+ chargeInfo.getOut_trade_no() + "\n");
                printer.printBarCode(chargeInfo.getOut_trade_no());
            } else if(Integer.parseInt(chargeInfo.getSTATE()) > 9){
                printer.printText("------------------------------\n");
                printer.printText("原订单号："+ chargeInfo.getChargeOldCode() + "\n");
                printer.printBarCode(chargeInfo.getChargeOldCode());
            } else if(TextUtil.isNotBlank(chargeInfo.getOut_trade_no())){
                printer.printBarCode(chargeInfo.getOut_trade_no());
            }

            if(chargeInfo.getMerchantPara() != null && chargeInfo.getMerchantPara().length() > 0){
                // The memo text ends without a newline. The println that follows supplies the line
                // break and the blank space before the signature line.
                printer.printText("备注："+ chargeInfo.getMerchantPara());
            }

            printer.println("\n");
            printer.printText("签名：\n");

            printer.printText("------------------------------\n");
            // The invoice QR code prints only when the state is "1", the copy is the customer
            // copy, and the user's invoice flag is exactly "1".
            if(String.valueOf(1).equals(chargeInfo.getSTATE()) && "客户联".equals(copyName)){
                String invoice = KApplication.getInstance().getUser().getInvoice();
                if(TextUtil.isNotBlank(invoice) && "1".equals(invoice)){
                    printer.printMid("扫码开票\n");
                    String busi_id = KApplication.getInstance().getUser().getCode();
                    // The amount string uses the same float-divided-by-100 formatting as the
                    // printed amount. This keeps the QR link and the receipt text matching: "1250"
                    // gives "12.5".
                    String amount = String.valueOf(Float.parseFloat(chargeInfo.getTotal_fee())/100);
                    String trade_no = chargeInfo.getOut_trade_no();
                    Long timestamp = System.currentTimeMillis();
                    // The sign value is the MD5 of timestamp, user key, trade number, amount and
                    // business code joined in that order, followed by ":" and the same timestamp.
                    String sign = CommonUtils.md5(timestamp + KApplication.getInstance().getUser().getKey() + trade_no + amount + busi_id) + ":" + timestamp;

                    String uri = "https://www.invoice.example/fundgateway/invoice/view";
                    String url = uri + "?busi_id=" + busi_id + "&amount=" + amount + "&trade_no=" + trade_no + "&sign=" + sign;
                    // The URL carries the business code, amount, trade number and sign as query
                    // parameters, all concatenated without encoding.
                    printer.printQrCode(45, new QrCode(url, 3), 300);
                }
            }

            printer.feedLine(6);
        }

        @Override
        public void onCrash() {
            onPrintCrash();
        }

        @Override
        public void onFinish(int code) {
            // Code 0 means success. After the customer copy, a toast warns that the merchant copy
            // comes next. After any other copy, a "done" toast is shown and message 200 is sent
            // when a handler exists.
            if (code == 0) {
                if("客户联".equals(copyName)){
                    showToast("即将打印商户联，请勿关闭屏幕", Toast.LENGTH_SHORT);
                } else {
                    showToast("打印完毕", Toast.LENGTH_SHORT);
                    if(handler != null){
                        Message msg = new Message();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                showMessage("PRINT ERR - " + errorText(code));
            }
        }

        // Maps printer status codes to readable text. Any code not listed falls to the default,
        // which includes the number itself, for example "unknown error (999)".
        public String errorText(int code) {
            String txtMsg;
            switch (code) {
                case 224:
                    txtMsg = "Printer head lift";
                    break;
                case 225:
                    txtMsg = "Low voltage protect";
                    break;
                case 227:
                    txtMsg = "Low temperature protect";
                    break;
                case 230:
                    txtMsg = "The printer power is open";
                    break;
                case 238:
                    txtMsg = "paper got jammed";
                    break;
                case 240:
                    txtMsg = "Paper-out, the operation is invalid this time";
                    break;
                case 242:
                    txtMsg = "Hardware fault, can not find HP signal";
                    break;
                case 243:
                    txtMsg = "Overheat";
                    break;
                case 244:
                    txtMsg = "Paper-out, permit the latter operation";
                    break;
                case 245:
                    txtMsg = "The operation buffer mode position is out of range";
                    break;
                case 246:
                    txtMsg = "Black mark not found";
                    break;
                case 247:
                    txtMsg = "The printer is busy";
                    break;
                case 248:
                    txtMsg = "Black label detection to black signal";
                    break;
                case 251:
                    txtMsg = "The printer core fault (too fast or too slow)";
                    break;
                case 252:
                    txtMsg = "Automatic positioning did not find the alignment position, the paper back to its original position";
                    break;
                default:
                    txtMsg = "unknown error (" + code + ")";
                    break;
            }
            return txtMsg;
        }
    };

    /**
     * Builds the statistics slip. Separate counters and sums are kept for payments and refunds,
     * and the grand totals at the end combine them.
     */
    private Printer.Progress statProgress= new Printer.Progress(){
        @Override
        public void doPrint(Printer printer) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            String ticketTitle = sp.getString("sp_ticket_title", "示例收款");
            if("".equals(ticketTitle)){
                ticketTitle = "示例收款";
            }

            Printer.Format format = new Printer.Format();
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(ticketTitle + " ");
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText("流水统计" + "\n");
            printer.printText("------------------------------\n");
            String busiName = KApplication.getInstance().getUser().getBusiName();
            int totalLength = busiName.length();
            boolean isFirstLine = true;
            // 商户名称过长时分行打印
            while(totalLength > 0){
                // Wraps an over-long merchant name with the same loop as the charge receipt.
                int lastIndex = TextUtil.truncateByWidth(busiName, 11.0);
                if(isFirstLine){
                    printer.printText("商户名称："+ busiName.substring(0, lastIndex + 1) + "\n");
                    isFirstLine = false;
                } else {
                    printer.printText("          "+ busiName.substring(0, lastIndex + 1) + "\n");
                }
                busiName = busiName.substring(lastIndex+1);
                totalLength = busiName.length();
            }
            printer.printText("商户编号："+ KApplication.getInstance().getUser().getCode() + "\n");
            printer.printText("操作员："+ KApplication.getInstance().getUser().getOpName() + "\n");
            printer.printText("统计日期："+ statDate + "\n");

            int payCount = 0;
            BigDecimal paySum = new BigDecimal(0);
            int refundCount = 0;
            BigDecimal refundSum = new BigDecimal(0);

            if(CommonUtils.isNotEmpty(payStatistics)){
                printer.printText("------------------------------\n");
                for (StatisticalChargeInfo info : payStatistics){
                    payCount += Integer.parseInt(info.getNum());
                    // Each row's amount is divided by MoneyConstants.HUNDRED and rounded half-up
                    // to two places before it is added. The printed section total is therefore the
                    // sum of the figures printed per channel. A non-numeric num or amount throws
                    // during printing.
                    BigDecimal amount = new BigDecimal(info.getAmount()).divide(MoneyConstants.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
                    paySum = paySum.add(amount);
                    printer.printText("支付渠道：" + PayHelper.getChannelName(info.getPaymentTerm())  +"\n");
                    printer.printText("笔数："+ info.getNum() +"\n");
                    printer.printText("消费金额："+ amount.toPlainString() +"元\n");
                }
                printer.printText("合计笔数："+ payCount +"\n");
                printer.printText("合计消费金额："+ paySum.toPlainString() +"元\n");
            }

            if(CommonUtils.isNotEmpty(refundStatistics)){
                printer.printText("------------------------------\n");
                for (StatisticalChargeInfo info : refundStatistics){
                    refundCount += Integer.parseInt(info.getNum());
                    BigDecimal amount = new BigDecimal(info.getAmount()).divide(MoneyConstants.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
                    refundSum = refundSum.add(amount);
                    printer.printText("退货渠道：" + PayHelper.getChannelName(info.getPaymentTerm())  +"\n");
                    printer.printText("笔数："+ info.getNum() +"\n");
                    printer.printText("退款金额："+ amount.toPlainString() +"元\n");
                }
                printer.printText("合计笔数："+ refundCount +"\n");
                printer.printText("合计退款金额："+ refundSum.toPlainString() +"元\n");
            }
            // The grand totals are always printed. With both lists empty they read 0 and 0,
            // because BigDecimal zero prints as "0".
            printer.printText("------------------------------\n");
            printer.printText("笔数总计："+ (payCount + refundCount) +"\n");
            // The refund sum is added to the payment sum exactly as the rows give it. Any netting
            // depends on the sign of the refund amounts in the data.
            printer.printText("金额总计："+ paySum.add(refundSum).toPlainString() +"元\n");
            printer.feedLine(4);
        }

        @Override
        public void onCrash() {
            onPrintCrash();
        }

        @Override
        public void onFinish(int code) {
            if (code == 0) {
                // Unlike the receipt progresses, this one reports success only through
                // showMessage, with no copy check and no handler message.
                showMessage("PRINT SUCCESS END ");
            } else {
                showMessage("PRINT ERR - " + errorText(code));
            }
        }

        public String errorText(int code) {
            String txtMsg;
            switch (code) {
                case 224:
                    txtMsg = "Printer head lift";
                    break;
                case 225:
                    txtMsg = "Low voltage protect";
                    break;
                case 227:
                    txtMsg = "Low temperature protect";
                    break;
                case 230:
                    txtMsg = "The printer power is open";
                    break;
                case 238:
                    txtMsg = "paper got jammed";
                    break;
                case 240:
                    txtMsg = "Paper-out, the operation is invalid this time";
                    break;
                case 242:
                    txtMsg = "Hardware fault, can not find HP signal";
                    break;
                case 243:
                    txtMsg = "Overheat";
                    break;
                case 244:
                    txtMsg = "Paper-out, permit the latter operation";
                    break;
                case 245:
                    txtMsg = "The operation buffer mode position is out of range";
                    break;
                case 246:
                    txtMsg = "Black mark not found";
                    break;
                case 247:
                    txtMsg = "The printer is busy";
                    break;
                case 248:
                    txtMsg = "Black label detection to black signal";
                    break;
                case 251:
                    txtMsg = "The printer core fault (too fast or too slow)";
                    break;
                case 252:
                    txtMsg = "Automatic positioning did not find the alignment position, the paper back to its original position";
                    break;
                default:
                    txtMsg = "unknown error (" + code + ")";
                    break;
            }
            return txtMsg;
        }
    };

    /**
     * Builds the prefund receipt. Unlike the charge receipt, the merchant name prints on one line
     * without the width-based wrapping, and amounts are printed as the order supplies them, with
     * no division.
     */
    private Printer.Progress prefundProgress = new Printer.Progress(){
        @Override
        public void doPrint(Printer printer) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            String ticketTitle = sp.getString("sp_ticket_title", "示例收款");
            if("".equals(ticketTitle)){
                ticketTitle = "示例收款";
            }

            Printer.Format format = new Printer.Format();
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(ticketTitle + " ");
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(copyName + "\n");

            printer.printText("------------------------------\n");
            printer.printText("商户编号："+ KApplication.getInstance().getUser().getCode() + "\n");
            printer.printText("终端编号："+ prefundOrder.getTerminalId() + "\n");
            printer.printText("商户名称："+ KApplication.getInstance().getUser().getBusiName() + "\n");
            printer.printText("操作员号："+ prefundOrder.getOperatorId() + "\n");
            printer.printText("------------------------------\n");

            printer.printText("交易渠道：" + PayHelper.getChannelName(prefundOrder.getChannelType()) + "\n");
            printer.printText("交易类型："+ PayHelper.getFreezeStatusName(prefundOrder.getStatus()) + "\n");
            printer.printText("日期/时间：");
            printer.printText(prefundOrder.getBeginTime() + "\n");
            // The order number and its barcode appear only when outRequestNo is not blank. The
            // amount block between them is always printed.
            if(TextUtil.isNotBlank(prefundOrder.getOutRequestNo())){
                printer.printText("订单号："+ prefundOrder.getOutRequestNo() + "\n");
            }

            printer.printText("金额："+"\n");
            printer.printText("      RMB "+ prefundOrder.getAmount() + "\n");
            if(TextUtil.isNotBlank(prefundOrder.getOutRequestNo())){
                printer.printBarCode(prefundOrder.getOutRequestNo());
            }

            // Each freeze total line is printed only when its value is not blank, so an order
            // without those figures yields a shorter slip.
            if(TextUtil.isNotBlank(prefundOrder.getTotalFreezeAmount())){
                printer.printText("累计冻结金额："+ prefundOrder.getTotalFreezeAmount() + " (元)\n");
            }
            if(TextUtil.isNotBlank(prefundOrder.getRestAmount())){
                printer.printText("剩余冻结金额："+ prefundOrder.getRestAmount() + " (元)\n");
            }
            if(TextUtil.isNotBlank(prefundOrder.getTotalPayAmount())){
                printer.printText("累计支付金额："+ prefundOrder.getTotalPayAmount() + " (元)\n");
            }
            if(TextUtil.isNotBlank(prefundOrder.getAutoUnfreezeAmount())){
                printer.printText("自动解冻金额："+ prefundOrder.getAutoUnfreezeAmount() + " (元)\n");
            }

            printer.println("\n");
            printer.printText("签名：\n");

            printer.printText("------------------------------\n");

            printer.feedLine(6);
        }

        @Override
        public void onCrash() {
            onPrintCrash();
        }

        @Override
        public void onFinish(int code) {
            // Follows the same copy-dependent success handling as the charge receipt.
            if (code == 0) {
                if("客户联".equals(copyName)){
                    showToast("即将打印商户联，请勿关闭屏幕", Toast.LENGTH_SHORT);
                } else {
                    showToast("打印完毕", Toast.LENGTH_SHORT);
                    if(handler != null){
                        Message msg = new Message();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                showMessage("PRINT ERR - " + errorText(code));
            }
        }

        public String errorText(int code) {
            String txtMsg;
            switch (code) {
                case 224:
                    txtMsg = "Printer head lift";
                    break;
                case 225:
                    txtMsg = "Low voltage protect";
                    break;
                case 227:
                    txtMsg = "Low temperature protect";
                    break;
                case 230:
                    txtMsg = "The printer power is open";
                    break;
                case 238:
                    txtMsg = "paper got jammed";
                    break;
                case 240:
                    txtMsg = "Paper-out, the operation is invalid this time";
                    break;
                case 242:
                    txtMsg = "Hardware fault, can not find HP signal";
                    break;
                case 243:
                    txtMsg = "Overheat";
                    break;
                case 244:
                    txtMsg = "Paper-out, permit the latter operation";
                    break;
                case 245:
                    txtMsg = "The operation buffer mode position is out of range";
                    break;
                case 246:
                    txtMsg = "Black mark not found";
                    break;
                case 247:
                    txtMsg = "The printer is busy";
                    break;
                case 248:
                    txtMsg = "Black label detection to black signal";
                    break;
                case 251:
                    txtMsg = "The printer core fault (too fast or too slow)";
                    break;
                case 252:
                    txtMsg = "Automatic positioning did not find the alignment position, the paper back to its original position";
                    break;
                default:
                    txtMsg = "unknown error (" + code + ")";
                    break;
            }
            return txtMsg;
        }
    };

    /**
     * Field initializers run before the constructor body, but the progress callbacks read this
     * field only while printing. By then the constructor has set it.
     */
    private Activity activity = null;

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of stacking
     * behind it.
     */
    private Toast toast;

    /**
     * Posts the work to the UI thread, so it can be called from any thread. The first call creates
     * the Toast. Later calls update its text and duration and show it again.
     */
    private void showToast(final String str, final int duration){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(toast==null){
                    toast = Toast.makeText(activity, str, duration);
                } else {
                    toast.setText(str);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        });
    }

    /**
     * 构造方法
     *
     * @param activity
     */
    public ReceiptPrinter(Activity activity, ChargeInfo chargeInfo, String copyName) {
        // Fills only the charge data. The prefund and statistics fields stay null, so only
        // printCharge can be used on this instance.
        this.activity = activity;
        this.chargeInfo = chargeInfo;
        this.copyName = copyName;

        // The step turns on auto truncation and sets print mode 1. It is added only to
        // chargeProgress, and each new instance has its own progress, so it is added once per
        // receipt.
        this.chargeProgress.addStep(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                //启用自动换行
                printer.setAutoTrunc(true);
                //设置打印模式
                printer.setMode(1);
            }
        });

    }

    /**
     * Fills only the prefund data and configures only prefundProgress, so printPrefund is the
     * print method to use with this constructor.
     */
    public ReceiptPrinter(Activity activity, PrefundOrder prefundOrder, String copyName) {
        this.activity = activity;
        this.prefundOrder = prefundOrder;
        this.copyName = copyName;

        this.prefundProgress.addStep(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                //启用自动换行
                printer.setAutoTrunc(true);
                //设置打印模式
                printer.setMode(1);
            }
        });
    }

    /**
     * Fills only the statistics data. copyName keeps its default, which statProgress never prints.
     */
    public ReceiptPrinter(Activity activity, List<StatisticalChargeInfo> payStatistics,
                          List<StatisticalChargeInfo> refundStatistics, String statDate) {
        this.activity = activity;
        this.payStatistics = payStatistics;
        this.refundStatistics = refundStatistics;
        this.statDate = statDate;

        this.statProgress.addStep(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                //启用自动换行
                printer.setAutoTrunc(true);
                //设置打印模式
                printer.setMode(1);
            }
        });
    }

    /**
     * Shows the "printing" toast first, then starts the charge progress. A RequestException from
     * start is logged and sent to onPrintCrash, the same hook used by the progress's onCrash.
     */
    public void printCharge(){
        try {
            showToast("正在打印" + copyName + "，请勿关闭屏幕", Toast.LENGTH_LONG);
            this.chargeProgress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            onPrintCrash();
        }
    }

    public void printPrefund(){
        try {
            showToast("正在打印" + copyName + "，请勿关闭屏幕", Toast.LENGTH_LONG);
            this.prefundProgress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            onPrintCrash();
        }
    }

    /**
     * Uses a fixed toast text, since the statistics slip has no copy name.
     */
    public void printStat(){
        try {
            showToast("正在打印流水统计，请勿关闭屏幕", Toast.LENGTH_LONG);
            this.statProgress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            onPrintCrash();
        }
    }

    /**
     * Empty hook. Override it to react both when a progress crashes and when starting a print
     * throws RequestException.
     */
    protected void onPrintCrash() {

    }

    /**
     * Shows a long toast directly on the calling thread. It is used for print errors and for the
     * statistics success message.
     */
    protected void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

}
