// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.view;

import com.icechao.klinelib.model.KLineEntity;

import java.util.Arrays;
import java.util.List;

/** Indicator values per bar; NaN where there are too few bars. */
final class Indexes {
    private Indexes() {
    }

    static float[] ma(List<? extends KLineEntity> d, int n) {
        float[] r = nan(d.size());
        double sum = 0;
        for (int i = 0; i < d.size(); i++) {
            sum += d.get(i).getClose();
            if (i >= n) sum -= d.get(i - n).getClose();
            if (i >= n - 1) r[i] = (float) (sum / n);
        }
        return r;
    }

    /** Upper band, middle (MA20) and lower band, two standard deviations apart. */
    static float[][] boll(List<? extends KLineEntity> d) {
        float[] mb = ma(d, 20), up = nan(d.size()), dn = nan(d.size());
        for (int i = 19; i < d.size(); i++) {
            double v = 0;
            for (int j = i - 19; j <= i; j++) v += Math.pow(d.get(j).getClose() - mb[i], 2);
            float sd = (float) Math.sqrt(v / 20);
            up[i] = mb[i] + 2 * sd;
            dn[i] = mb[i] - 2 * sd;
        }
        return new float[][]{up, mb, dn};
    }

    /** DIF (EMA12 - EMA26), DEA (EMA9 of DIF) and the bars 2 * (DIF - DEA). */
    static float[][] macd(List<? extends KLineEntity> d) {
        int n = d.size();
        float[] dif = new float[n], dea = new float[n], bar = new float[n];
        float e12 = 0, e26 = 0;
        for (int i = 0; i < n; i++) {
            float c = d.get(i).getClose();
            e12 = i == 0 ? c : e12 + (c - e12) * 2 / 13;
            e26 = i == 0 ? c : e26 + (c - e26) * 2 / 27;
            dif[i] = e12 - e26;
            dea[i] = i == 0 ? dif[i] : dea[i - 1] + (dif[i] - dea[i - 1]) * 2 / 10;
            bar[i] = 2 * (dif[i] - dea[i]);
        }
        return new float[][]{dif, dea, bar};
    }

    /** K, D and J over 9 bars. */
    static float[][] kdj(List<? extends KLineEntity> d) {
        int n = d.size();
        float[] k = new float[n], dd = new float[n], j = new float[n];
        float pk = 50, pd = 50;
        for (int i = 0; i < n; i++) {
            float[] hl = highLow(d, i, 9);
            float rsv = hl[0] == hl[1] ? 50 : (d.get(i).getClose() - hl[1]) / (hl[0] - hl[1]) * 100;
            pk = pk * 2 / 3 + rsv / 3;
            pd = pd * 2 / 3 + pk / 3;
            k[i] = pk;
            dd[i] = pd;
            j[i] = 3 * pk - 2 * pd;
        }
        return new float[][]{k, dd, j};
    }

    /** RSI over 14 bars with smoothed average gains and losses. */
    static float[] rsi(List<? extends KLineEntity> d) {
        float[] r = nan(d.size());
        float up = 0, down = 0;
        for (int i = 1; i < d.size(); i++) {
            float ch = d.get(i).getClose() - d.get(i - 1).getClose();
            up = (up * 13 + Math.max(ch, 0)) / 14;
            down = (down * 13 + Math.max(-ch, 0)) / 14;
            r[i] = up + down == 0 ? 50 : up / (up + down) * 100;
        }
        return r;
    }

    /** Williams %R over 14 bars. */
    static float[] wr(List<? extends KLineEntity> d) {
        float[] r = nan(d.size());
        for (int i = 0; i < d.size(); i++) {
            float[] hl = highLow(d, i, 14);
            r[i] = hl[0] == hl[1] ? 0 : (hl[0] - d.get(i).getClose()) / (hl[0] - hl[1]) * 100;
        }
        return r;
    }

    private static float[] highLow(List<? extends KLineEntity> d, int i, int n) {
        float h = -Float.MAX_VALUE, l = Float.MAX_VALUE;
        for (int j = Math.max(0, i - n + 1); j <= i; j++) {
            h = Math.max(h, d.get(j).getHigh());
            l = Math.min(l, d.get(j).getLow());
        }
        return new float[]{h, l};
    }

    private static float[] nan(int n) {
        float[] r = new float[n];
        Arrays.fill(r, Float.NaN);
        return r;
    }
}
