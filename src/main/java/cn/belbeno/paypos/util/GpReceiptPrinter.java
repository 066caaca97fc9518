/*
 * Turns a charge or prefund order into a left-aligned ESC/POS receipt and sends it to a printer
 * through the GpService remote interface. Each print method first checks the service. It then
 * appends title, merchant, trade and amount lines and a CODE128 barcode of the order number to a
 * fresh EscCommand. Finally it unboxes the command bytes, Base64-encodes them and hands the string
 * to printer 0. Both methods share only the Activity, which is used for toasts, and the service
 * given to the constructor.
 */
package cn.belbeno.paypos.util;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PrefundOrder;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GpReceiptPrinter {

    /**
     * Maps the decimal strings "0" to "9" to the ASCII mnemonic for that control code, e.g. "9" to
     * "HT". Codes above 9 have no entry, so a lookup for "10" returns null. The map is public,
     * static and mutable, and every instance shares it.
     */
    public static Map<String, String> ASCII_CONTROL_NAMES = new HashMap<String, String>();
    static {
        ASCII_CONTROL_NAMES.put("0", "NUL");
        ASCII_CONTROL_NAMES.put("1", "SOH");
        ASCII_CONTROL_NAMES.put("2", "STX");
        ASCII_CONTROL_NAMES.put("3", "ETX");
        ASCII_CONTROL_NAMES.put("4", "EOT");
        ASCII_CONTROL_NAMES.put("5", "ENQ");
        ASCII_CONTROL_NAMES.put("6", "ACK");
        ASCII_CONTROL_NAMES.put("7", "BEL");
        ASCII_CONTROL_NAMES.put("8", "BS");
        ASCII_CONTROL_NAMES.put("9", "HT");
    }
    /**
     * Must be non-null: both the missing-service path and the error path call
     * getApplicationContext on it to show a toast.
     */
    private Activity activity = null;
    /**
     * Null means no printer connection. Each print method then shows a toast and returns without
     * building any command.
     */
    private GpService gpService = null;

    public GpReceiptPrinter(Activity activity, GpService gpService) {
        this.activity = activity;
        this.gpService = gpService;
    }

    /**
     * Builds the merchant-copy receipt for a charge. The merchant number and operator come from
     * the ChargeInfo, while the merchant name comes from the logged-in user. A total_fee that does
     * not parse as a number throws out of this method before anything is sent, because only
     * RemoteException is caught.
     */
    public void printChargeReceipt(ChargeInfo chargeInfo) {
        if (gpService == null) {
            Toast.makeText(activity.getApplicationContext(), "请先连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        EscCommand escCommand = new EscCommand();
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // Turns on the two middle mode flags for the title text only. The next call sets every
        // flag back to OFF, so the copy label and body print in the plain mode.
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        escCommand.addText("示例支付 ");
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        escCommand.addText("商户联\n");

        escCommand.addText("---------------------------\n");
        escCommand.addText("商户编号：" + chargeInfo.getBUSI_ID() + "\n");
        escCommand.addText("终端编号：" + chargeInfo.getOP_IMEI() + "\n");
        // KApplication must already hold a user, or this line fails before the command is sent.
        escCommand.addText("商户名称：" + KApplication.getInstance().getUser().getBusiName() + "\n");
        escCommand.addText("操作员号：" + chargeInfo.getOP_NAME() + "\n");
        escCommand.addText("---------------------------\n");
        escCommand.addText("交易渠道：" + PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()) + "\n");

        escCommand.addText("交易类型：" + PayHelper.getTradeTypeName(chargeInfo.getSTATE()) + "\n");

        escCommand.addText("日期/时间：");
        escCommand.addText(chargeInfo.getBEGIN_TIME() + "\n");

        escCommand.addText("订单号：" + chargeInfo.getOut_trade_no() + "\n");
        escCommand.addText("金额：\n");
        // total_fee is read as hundredths and divided as a float, so "1250" prints as "RMB 12.5"
        // and "5" prints as "RMB 0.05".
        escCommand.addText("      RMB " + Float.parseFloat(chargeInfo.getTotal_fee()) / 100 + "\n");

        // A null fund-bill list skips the breakdown. The first entry carries the "其中:" prefix and
        // later entries print without it. Each amount is printed as stored, with no division.
        if (chargeInfo.getTradeFundBills() != null) {
            for (int i = 0; i < chargeInfo.getTradeFundBills().size(); i++) {
                if (i == 0) {
                    escCommand.addText("其中:" + chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  "
                            + chargeInfo.getTradeFundBills().get(i).getAmount() + "元" + "\n");
                } else {
                    escCommand.addText(chargeInfo.getTradeFundBills().get(i).getFund_channel() + "  "
                            + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                }
            }
        }

        // 1D条码打印
        escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        // Height and module width are set before addCODE128 so they apply to this barcode. The HRI
        // setting above places the readable characters below it.
        escCommand.addSetBarcodeHeight((byte) 60);
        escCommand.addSetBarcodeWidth((byte) 1);
        // The order number goes through genCodeC before it is added, so the same order number
        // appears both as text and as a barcode.
        escCommand.addCODE128(escCommand.genCodeC(chargeInfo.getOut_trade_no()));

        escCommand.addText("-----------------------------\n");

        // The remark is printed only for a non-null, non-empty merchant parameter. It has no
        // trailing newline and relies on the feed that follows to print.
        if (chargeInfo.getMerchantPara() != null && chargeInfo.getMerchantPara().length() > 0) {
            escCommand.addText("备注：" + chargeInfo.getMerchantPara());
        }

        // Prints the buffer and advances 8 lines. No cut command is added.
        escCommand.addPrintAndFeedLines((byte) 8);

        // getCommand returns boxed bytes, which are copied to an array, unboxed by CommonUtils and
        // Base64-encoded because sendEscCommand takes the command as a string.
        Vector<Byte> datas = escCommand.getCommand();
        Byte[] boxedBytes = datas.toArray(new Byte[datas.size()]);
        byte[] bytes = CommonUtils.unboxBytes(boxedBytes);
        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rel;
        try {
            Log.d("demopos", "conn:" + gpService);
            // The printer status and the connection status are only logged. The send goes ahead
            // whatever they return.
            int printerstatus = gpService.queryPrinterStatus(0,10);
            Log.d("demopos", "conn:" + printerstatus);

            int status =gpService.getPrinterConnectStatus(0);
            Log.d("demopos", "conn:" + status);
            rel = gpService.sendEscCommand(0, str);
            // The result indexes GpCom.ERROR_CODE.values() directly, so sendEscCommand must return
            // a valid ordinal of that enum.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            Log.d("demopos", "rel:" + rel);
            // Only a non-success code reaches the user, as a toast with the library's text for
            // that code.
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(activity.getApplicationContext(), GpCom.getErrorText(r),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged. The user sees no toast in this case.
            Log.e("demopos", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Uses the same layout as the charge receipt, with these differences: the merchant number
     * comes from the logged-in user, the channel is fixed to code "1", and the type is the freeze
     * status name. The amount prints exactly as getAmount returns it, without dividing by 100.
     * There is no fund-bill breakdown and no remark line.
     */
    public void printPrefundReceipt(PrefundOrder prefundOrder) {
        if (gpService == null) {
            Toast.makeText(activity.getApplicationContext(), "请先连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        EscCommand escCommand = new EscCommand();
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.OFF);
        escCommand.addText("示例支付 ");
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
        escCommand.addText("商户联\n");
        escCommand.addText("---------------------------\n");
        escCommand.addText("商户编号：" + KApplication.getInstance().getUser().getCode() + "\n");
        escCommand.addText("终端编号：" + prefundOrder.getTerminalId() + "\n");
        escCommand.addText("商户名称：" + KApplication.getInstance().getUser().getBusiName() + "\n");
        escCommand.addText("操作员号：" + prefundOrder.getOperatorId() + "\n");
        escCommand.addText("---------------------------\n");
        escCommand.addText("交易渠道：" + PayHelper.getChannelName("1") + "\n");
        escCommand.addText("交易类型：" + PayHelper.getFreezeStatusName(prefundOrder.getStatus()) + "\n");

        escCommand.addText("日期/时间：");
        escCommand.addText(prefundOrder.getBeginTime() + "\n");

        escCommand.addText("订单号：" + prefundOrder.getOutRequestNo() + "\n");
        escCommand.addText("金额：\n");
        escCommand.addText("      RMB " + prefundOrder.getAmount() + "\n");
        // 1D条码打印
        escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        escCommand.addSetBarcodeHeight((byte) 60);
        escCommand.addSetBarcodeWidth((byte) 1);
        // The out-request number is both the printed order number and the barcode source.
        escCommand.addCODE128(escCommand.genCodeC(prefundOrder.getOutRequestNo()));

        escCommand.addText("-----------------------------\n");

        escCommand.addPrintAndFeedLines((byte) 8);

        Vector<Byte> datas = escCommand.getCommand();

        // 发送数据
        Byte[] boxedBytes = datas.toArray(new Byte[datas.size()]);
        byte[] bytes = CommonUtils.unboxBytes(boxedBytes);
        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rel;
        try {
            Log.d("demopos", "conn:" + gpService);
            int printerstatus = gpService.queryPrinterStatus(0, 10);
            Log.d("demopos", "conn:" + printerstatus);
            int status = gpService.getPrinterConnectStatus(0);
            Log.d("demopos", "conn:" + status);
            rel = gpService.sendEscCommand(0, str);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            Log.d("demopos", "rel:" + rel);
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(activity.getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            Log.e("demopos", String.valueOf(e.getMessage()));
        }

    }

}
