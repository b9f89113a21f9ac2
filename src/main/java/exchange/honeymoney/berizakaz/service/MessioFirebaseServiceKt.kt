package exchange.honeymoney.berizakaz.service
