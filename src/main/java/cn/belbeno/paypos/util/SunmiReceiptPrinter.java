/*
 * Prints charge and prefund receipts through the Sunmi printer service, making one remote call per
 * piece of text, barcode or QR code. Each print method resets the printer and prints a title from
 * shared preferences, then the copy label given at construction. Merchant, trade and amount lines
 * follow, then six line feeds and a paper cut. The charge path picks its layout from the order
 * state: 99 and states above 9 print as refunds with an original order number, and lower states
 * print as payments. toCode128Data prepares the content of every barcode. Any exception is printed
 * to the stack trace and ends the method.
 */
package cn.belbeno.paypos.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PrefundOrder;

import com.sunmi.peripheral.printer.InnerResultCallbcak;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SunmiReceiptPrinter {

    /**
     * Printed after the title. It is also compared with the customer-copy text to decide whether
     * an invoice QR code is added. The constructor always overwrites it.
     */
    String copyLabel = "商户联"; //打印纸上显示的标签

    private Activity activity = null;
    private SunmiPrinterService printerService = null;

    public SunmiReceiptPrinter(Activity activity, SunmiPrinterService printerService, String copyLabel){
        this.activity = activity;
        this.printerService = printerService;
        this.copyLabel = copyLabel;
    }

    /**
     * Passed to every printer call. It starts null and neither print method assigns it, so no call
     * here reports a result back.
     */
    InnerResultCallbcak callback = null;

    /**
     * Builds a charge or refund receipt, with STATE, a numeric string, steering the date, amount
     * label, barcode and invoice choices. For STATE "99" it prints the current time, the refund
     * label and out_trade_no as the original order, with no fund bills. For STATE "12" it prints
     * BEGIN_TIME, the refund label and chargeOldCode as the original order. For STATE "1" it
     * prints the order number and its barcode, and on a customer copy it may add an invoice QR.
     */
    public void printChargeReceipt(ChargeInfo chargeInfo) {

        if (printerService == null) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.service_disconnected), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Resets printer settings first, so the alignment set by a previous receipt's invoice
            // block does not carry into this one.
            printerService.printerInit(callback);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // An empty stored title falls back to the same default as a missing one, so a cleared
            // setting still prints a title.
            String spTicketTitle = sharedPreferences.getString("sp_ticket_title", "示例支付");
            if("".equals(spTicketTitle)){
                spTicketTitle = "示例支付";
            }
            printerService.printText(spTicketTitle + " ", callback);
            printerService.printText(copyLabel + "\n", callback);
            printerService.printText("------------------------------\n", callback);
            printerService.printText("商户编号：" + KApplication.getInstance().getUser().getCode() + "\n", callback);
            printerService.printText("终端编号：" + chargeInfo.getOP_IMEI() + "\n", callback);
            printerService.printText("商户名称：" + KApplication.getInstance().getUser().getBusiName() + "\n", callback);
            printerService.printText("操作员号：" + chargeInfo.getOP_NAME() + "\n", callback);
            printerService.printText("------------------------------\n", callback);
            printerService.printText("交易渠道：" + PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()) + "\n", callback);
            printerService.printText("交易类型：" + PayHelper.getOrderStatusName(chargeInfo.getSTATE()) + "\n", callback);
            printerService.printText("日期/时间：", callback);

            // State 99 prints the time of printing instead of BEGIN_TIME.
            if(String.valueOf(99).equals(chargeInfo.getSTATE())) {
                String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                printerService.printText(s + "\n", callback);
            } else {
                printerService.printText(chargeInfo.getBEGIN_TIME() + "\n", callback);
            }

            // parseInt needs STATE to be numeric. A null or non-numeric state throws
            // NumberFormatException here, which the general catch takes, so the receipt stops
            // right after the date label and time.
            if(Integer.parseInt(chargeInfo.getSTATE()) <= 9 && !String.valueOf(99).equals(chargeInfo.getSTATE())) {
                if(TextUtil.isNotBlank(chargeInfo.getOut_trade_no()))
                    printerService.printText("订单号：" + chargeInfo.getOut_trade_no() + "\n", callback);
                printerService.printText("金额：\n", callback);
            } else {
                printerService.printText("退款金额：\n", callback);
            }
            // Every layout shows total_fee as hundredths divided by 100, so "880" prints as "RMB
            // 8.8".
            printerService.printText("      RMB " + Float.parseFloat(chargeInfo.getTotal_fee()) / 100 + "\n", callback);
            // The fund-channel breakdown is skipped for state 99. For other states the first entry
            // gets the "其中:" prefix, and each amount is printed as stored.
            if(!String.valueOf(99).equals(chargeInfo.getSTATE())) {

                if (chargeInfo.getTradeFundBills() != null) {
                    for (int i = 0; i < chargeInfo.getTradeFundBills().size(); i++) {
                        if (i == 0) {
                            printerService.printText("其中:" + chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  "
                                    + chargeInfo.getTradeFundBills().get(i).getAmount() + "元" + "\n", callback);
                        } else {
                            printerService.printText(chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  "
                                    + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n", callback);
                        }
                    }
                }
            }

            // The barcode source follows the state. State 99 uses out_trade_no, other states above
            // 9 use chargeOldCode, and payments use out_trade_no only when it is not blank. A
            // blank payment order number prints no barcode.
            if(String.valueOf(99).equals(chargeInfo.getSTATE())) {
                printerService.printText("------------------------------\n", callback);
                printerService.printText("原订单号：" + chargeInfo.getOut_trade_no() + "\n", callback);
                printerService.printBarCode(toCode128Data(chargeInfo.getOut_trade_no()), 8, 162, 2, 2, callback);
                printerService.printText("\n", callback);
            }else if (Integer.parseInt(chargeInfo.getSTATE()) > 9) {
                printerService.printText("------------------------------\n", callback);
                printerService.printText("原订单号：" + chargeInfo.getChargeOldCode() + "\n", callback);
                printerService.printBarCode(toCode128Data(chargeInfo.getChargeOldCode()),8,162, 2, 2, callback);
                printerService.printText("\n", callback);
            } else if(TextUtil.isNotBlank(chargeInfo.getOut_trade_no())) {
                printerService.printBarCode(toCode128Data(chargeInfo.getOut_trade_no()), 8, 162, 2, 2, callback);
                printerService.printText("\n", callback);
            }

            if (chargeInfo.getMerchantPara() != null && chargeInfo.getMerchantPara().length() > 0) {
                printerService.printText("备注：" + chargeInfo.getMerchantPara(), callback);
                printerService.printText("\n", callback);
            }
            printerService.printText("签名：\n", callback);

            printerService.printText("------------------------------\n", callback);

            // The invoice QR needs all three conditions: the state is exactly "1", the copy label
            // equals the customer-copy text, and the user's invoice flag is "1".
            if(String.valueOf(1).equals(chargeInfo.getSTATE()) && "客户联".equals(copyLabel)) {
                //生成二维码 打印电子发票
                String invoice = KApplication.getInstance().getUser().getInvoice();
                if(TextUtil.isNotBlank(invoice) && "1".equals(invoice)) {
                    printerService.setAlignment(1, callback);
                    printerService.printText("扫码开票\n", callback);
                    String busiCode = KApplication.getInstance().getUser().getCode();//amount=X&trade_no=X&busi_id=X
                    // This same string goes into both the URL and the signature, so the two must
                    // match. "880" becomes "8.8".
                    String amount = String.valueOf(Float.parseFloat(chargeInfo.getTotal_fee()) / 100);
                    String trade_no = chargeInfo.getOut_trade_no();
                    long timestamp = System.currentTimeMillis();
                    String merKey = KApplication.getInstance().getUser().getKey();
                    // The hash covers timestamp, merchant key, trade number, amount and merchant
                    // code, concatenated in that order. The timestamp is also appended after a
                    // colon because it is part of the hashed text. Changing the order or the
                    // format of any part changes the signature.
                    String signText = CommonUtils.md5(timestamp + merKey + trade_no + amount + busiCode);
                    String sign = signText + ":" + timestamp;
                    String invoiceUrl = "https://invoice.example/fundgateway/invoice/view?busi_id=" + busiCode + "&amount=" + amount + "&trade_no=" + trade_no + "&sign=" + sign;
                    printerService.printQRCode(invoiceUrl, 4, 3, callback);
                }
            }

            // Six line feeds are issued before the cut.
            printerService.lineWrap(6, callback);
            printerService.cutPaper(callback);

        } catch (RemoteException e) {
            e.printStackTrace();
        }catch (Exception e) {
            // Besides remote failures, this also catches runtime errors such as
            // NumberFormatException from parseInt or parseFloat. Printing stops at the failing
            // call and the paper is not cut.
            e.printStackTrace();
        }

    }

    /**
     * Prints a PrefundOrder with the channel fixed to code "1", the type taken from the freeze
     * status, and the amount printed as given. The order-number line and the barcode appear only
     * for a non-blank out-request number. Each cumulative figure (total frozen, remaining frozen,
     * total paid, auto-unfrozen) prints only when it is not blank.
     */
    public void printPrefundReceipt(PrefundOrder prefundOrder) {

        if (printerService == null) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.service_disconnected), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            printerService.printerInit(callback);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String spTicketTitle = sharedPreferences.getString("sp_ticket_title", "示例支付");
            if("".equals(spTicketTitle)){
                spTicketTitle = "示例支付";
            }
            printerService.printText(spTicketTitle + " ", callback);
            printerService.printText(copyLabel + "\n", callback);
            printerService.printText("------------------------------\n", callback);
            printerService.printText("商户编号：" + KApplication.getInstance().getUser().getCode() + "\n", callback);
            printerService.printText("终端编号：" + prefundOrder.getTerminalId() + "\n", callback);
            printerService.printText("商户名称：" + KApplication.getInstance().getUser().getBusiName() + "\n", callback);
            printerService.printText("操作员号：" + prefundOrder.getOperatorId() + "\n", callback);
            printerService.printText("------------------------------\n", callback);
            printerService.printText("交易渠道：" + PayHelper.getChannelName("1") + "\n", callback);
            printerService.printText("交易类型：" + PayHelper.getFreezeStatusName(prefundOrder.getStatus()) + "\n", callback);
            printerService.printText("日期/时间：", callback);
            printerService.printText(prefundOrder.getBeginTime() + "\n", callback);
            if(TextUtil.isNotBlank(prefundOrder.getOutRequestNo()))
                printerService.printText("订单号：" + prefundOrder.getOutRequestNo() + "\n", callback);
            printerService.printText("金额：\n", callback);
            printerService.printText("      RMB " + prefundOrder.getAmount() + "\n", callback);

            if(TextUtil.isNotBlank(prefundOrder.getOutRequestNo())) {
                printerService.printBarCode(toCode128Data(prefundOrder.getOutRequestNo()), 8, 162, 2, 2, callback);
                printerService.printText("\n", callback);
            }

            if(TextUtil.isNotBlank(prefundOrder.getTotalFreezeAmount()))
                printerService.printText("累计冻结金额：" + prefundOrder.getTotalFreezeAmount()+" (元)\n", callback);
            if(TextUtil.isNotBlank(prefundOrder.getRestAmount()))
                printerService.printText("剩余冻结金额：" + prefundOrder.getRestAmount()+" (元)\n", callback);
            if(TextUtil.isNotBlank(prefundOrder.getTotalPayAmount()))
                printerService.printText("累计支付金额：" + prefundOrder.getTotalPayAmount()+" (元)\n", callback);
            if(TextUtil.isNotBlank(prefundOrder.getAutoUnfreezeAmount()))
                printerService.printText("自动解冻金额：" + prefundOrder.getAutoUnfreezeAmount()+" (元)\n", callback);
            printerService.printText("\n", callback);
            printerService.printText("签名：\n", callback);
            printerService.printText("------------------------------\n", callback);

            printerService.lineWrap(6, callback);
            printerService.cutPaper(callback);

        } catch (RemoteException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts the data in CODE128 code set C, which packs digits in pairs. For an odd length, the
     * last character is moved into code set B. For example, "123456" becomes "{C123456" and
     * "12345" becomes "{C1234{B5". Null or blank input gives an empty string.
     */
    private String toCode128Data(String code) {


        if (TextUtil.isBlank(code)) return "";

        if (code.length()%2 == 0) {
            return "{C" + code;
        } else {
            return "{C" + code.substring(0, code.length() - 1) + "{B" + code.substring(code.length() - 1);
        }

    }

}
